/*
 * Events the avatar and nickname editor reports: nickname edits, upload start and results, and
 * abandoned picks.
 */
package org.velreren.android.video.ui.account.editinfo;

public interface EditInfoCallback {
    void onNicknameChanged(String nickname);

    void onAvatarUploaded(String url);

    void onCancel();

    void onLoginStart();

    void onFinish();

    void onEditCancelled();
}
