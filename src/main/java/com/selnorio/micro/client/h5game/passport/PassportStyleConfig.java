package com.selnorio.micro.client.h5game.passport;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.selnorio.micro.client.h5game.R;

/**
 * Fixed look for the passport SDK screens: "#rrggbb" colour strings and a logo drawable. Four
 * flags defer to mdevice.f, and the rest are constants.
 */
public class PassportStyleConfig implements com.iqiyi.passportsdk.a.d {

    @Override
    public boolean a() {
        return com.iqiyi.passportsdk.mdevice.f.b();
    }

    @Override
    public boolean b() {
        return com.iqiyi.passportsdk.mdevice.f.c();
    }

    @Override
    public boolean c() {
        return com.iqiyi.passportsdk.mdevice.f.d();
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public boolean e() {
        return true;
    }

    @Override
    public boolean f() {
        return com.iqiyi.passportsdk.mdevice.f.e();
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean g() {
        return true;
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean k() {
        return true;
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public boolean n() {
        return true;
    }

    @Override
    public boolean o() {
        return true;
    }

    @Override
    public boolean p() {
        return true;
    }

    @Override
    public boolean q() {
        return true;
    }

    @Override
    public String s() {
        // Text greys step from dark to light across s, t and u: #333333, #666666, #999999.
        return "#333333";
    }

    @Override
    public String t() {
        return "#666666";
    }

    @Override
    public String u() {
        return "#999999";
    }

    @Override
    public String v() {
        return "#0bbe06";
    }

    @Override
    public String w() {
        return "#e32024";
    }

    @Override
    public String x() {
        // x, y and D all return white, so changing one does not change the others.
        return "#ffffff";
    }

    @Override
    public String y() {
        return "#ffffff";
    }

    @Override
    public String z() {
        return "#23d41e";
    }

    @Override
    public String A() {
        return "#f1f1f1";
    }

    @Override
    public String B() {
        return "#e3e3e3";
    }

    @Override
    public String C() {
        return "#f0f0f0";
    }

    @Override
    public String D() {
        return "#ffffff";
    }

    @Override
    public String E() {
        return "#191919";
    }

    @Override
    public Drawable F() {
        // The drawable is resolved through the application context, which must be non-null when
        // this is called.
        return ContextCompat.getDrawable(org.velreren.context.ContextHelper.appContext, R.drawable.psdk_iqiyi_logo);
    }

    @Override
    public int G() {
        return 0;
    }

}
