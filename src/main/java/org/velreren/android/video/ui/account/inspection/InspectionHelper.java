package org.velreren.android.video.ui.account.inspection;

import android.os.Bundle;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;

/**
 * Opens the safety inspection page ({@link PhoneSafetyInspectionUI}) for a page action. A first
 * inspection passes no UI_ACTION, so the page runs a fresh environment check; the continue / second
 * forms pass the UI_ACTION (200-204) under which the page, shown again, acts on the check result
 * already cached and goes on to the business step of the action.
 */
public class InspectionHelper {

    /**
     * A first inspection: uiAction 0 leaves UI_ACTION out, so the page runs a fresh check.
     */
    public static void startInspection(A_BaseUIPageActivity activity, String phoneNumber, String areaCode,
                                       int pageAction, boolean clearStack, String rpage) {
        openInspectPage(activity, pageAction, phoneNumber, areaCode, null, clearStack, 0);
    }

    public static void startInspection(A_BaseUIPageActivity activity, int pageAction, String phoneNumber,
                                       String areaCode, String email, boolean clearStack, String rpage) {
        openInspectPage(activity, pageAction, phoneNumber, areaCode, email, clearStack, 0);
    }

    public static void continuePhoneInspect(A_BaseUIPageActivity activity, String phoneNumber, String areaCode,
                                            int pageAction, boolean clearStack, String rpage) {
        openInspectPage(activity, pageAction, phoneNumber, areaCode, null, clearStack, uiActionOf(pageAction));
    }

    /**
     * Same as continuePhoneInspect.
     */
    public static void goToSecondInspectPage(A_BaseUIPageActivity activity, String phoneNumber, String areaCode,
                                             int pageAction, boolean clearStack, String rpage) {
        continuePhoneInspect(activity, phoneNumber, areaCode, pageAction, clearStack, rpage);
    }

    public static void continueEmailInspect(A_BaseUIPageActivity activity, int pageAction, String phoneNumber,
                                            String areaCode, String email, boolean clearStack, String rpage) {
        openInspectPage(activity, pageAction, phoneNumber, areaCode, email, clearStack, uiActionOf(pageAction));
    }

    /**
     * Continues after the SMS step; the verify token the step gave stays in the session, where the
     * business requests read it.
     */
    public static void goToInspectPage(A_BaseUIPageActivity activity, int pageAction, String phoneNumber,
                                       String areaCode, String verifyToken, boolean clearStack, String rpage) {
        openInspectPage(activity, pageAction, phoneNumber, areaCode, null, clearStack, uiActionOf(pageAction));
    }

    /**
     * The UI_ACTION the inspection page acts on: 200 change password, 201 find password, 202
     * primary device, 203 bind phone, 204 change phone.
     */
    private static int uiActionOf(int pageAction) {
        // For example, page action 11 gives 200 (change password). Any other action gives 0, which
        // openInspectPage treats as no UI_ACTION, so a continue form with an unmapped action opens
        // like a first inspection.
        switch (pageAction) {
            case 11:
                return 200;
            case 8:
                return 201;
            case 6:
                return 202;
            case 2:
                return 203;
            case 7:
                return 204;
            default:
                return 0;
        }
    }

    private static void openInspectPage(A_BaseUIPageActivity activity, int pageAction, String phoneNumber,
                                        String areaCode, String email, boolean clearStack, int uiAction) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        // For the phone forms this is null and is put as null.
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageAction);
        // 0 marks "no UI_ACTION": the key is left out rather than stored as 0.
        if (uiAction != 0) {
            bundle.putInt("UI_ACTION", uiAction);
        }
        // The page is picked by the enum's ordinal, so reordering UiId changes which page opens.
        activity.startPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), clearStack, bundle);
    }
}
