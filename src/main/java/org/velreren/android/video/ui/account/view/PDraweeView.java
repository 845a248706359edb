package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco image view of the account pages. Animated images it shows are handed to the activity
 * when that activity is an {@link AnimationRegistrar}, which starts and stops them with its own
 * resume and pause.
 */
public class PDraweeView extends SimpleDraweeView {

    /**
     * Implemented by activities that run the animations of the images shown in them.
     */
    public interface AnimationRegistrar {
        /**
         * Called once per animated image, after its final image is set.
         */
        void registerAnimation(Animatable anim);
    }

    public PDraweeView(Context context) {
        super(context);
    }

    public PDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String url, BaseControllerListener listener) {
        // A null url becomes a null Uri, which is handed to Fresco as is.
        loadImage(url == null ? null : Uri.parse(url), listener);
    }

    public void loadImage(Uri uri, final BaseControllerListener listener) {
        // Wraps the caller's listener so registration runs first; only onFinalImageSet and
        // onFailure are passed on to it.
        ControllerListener<ImageInfo> registering = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The animation is started only when a registrar is there to stop it on pause;
                // otherwise it is left as Fresco delivers it.
                if (animatable != null && getContext() instanceof AnimationRegistrar) {
                    ((AnimationRegistrar) getContext()).registerAnimation(animatable);
                    animatable.start();
                }
                if (listener != null) {
                    listener.onFinalImageSet(id, imageInfo, animatable);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure(id, throwable);
                }
            }
        };
        // Passing the current controller lets Fresco reuse it instead of building a new one on
        // each load.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(registering)
                .setOldController(getController())
                .build());
    }
}
