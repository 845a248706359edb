/*
 * A camera control bar that switches between a capture state and a confirm state. Each click is
 * forwarded by view id: capture goes to the CaptureListener, while cancel, confirm and album go to
 * the TypeListener. The owner calls showConfirmButtons after a capture to enter the confirm state.
 * Clicking cancel or confirm returns to the capture state through resetButtons. In the capture
 * state, the album slot shows either the thumbnail or the blank placeholder, depending on
 * hasAlbumBitmap.
 */
package org.velreren.basecore.widget.customcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.velreren.res.ResourceIds;
import org.velreren.basecore.widget.customcamera.listener.CaptureListener;
import org.velreren.basecore.widget.customcamera.listener.TypeListener;

public class CaptureLayout extends RelativeLayout implements View.OnClickListener {

    private CaptureListener captureListener;
    private TypeListener typeListener;

    /**
     * Nothing in this class resets this flag once it is set; resetButtons reads it to choose
     * between the thumbnail and the placeholder.
     */
    private boolean hasAlbumBitmap;

    //拍照按钮
    private ImageView captureButton;
    //取消按钮
    private ImageView cancelButton;
    //确定按钮
    private ImageView confirmButton;
    //相册按钮
    private ImageView albumButton;
    //空白相册
    private View albumView;

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before initViews can find the buttons, and
        // resetButtons needs those fields already filled.
        inflate(context, ResourceIds.layout.camera_operate_layout, this);
        initViews();
        resetButtons();
    }

    public void setTypeLisenter(TypeListener typeLisenter) {
        this.typeListener = typeLisenter;
    }

    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureListener = captureLisenter;
    }

    public void setAlbumBitmap(Bitmap bitmap) {
        // The flag is set first so that every later reset keeps the thumbnail instead of the
        // placeholder.
        hasAlbumBitmap = true;
        if (albumButton != null) {
            albumButton.setImageBitmap(bitmap);
            albumButton.setVisibility(VISIBLE);
        }
        if (albumView != null) {
            albumView.setVisibility(GONE);
        }
    }

    private void initViews() {
        // Clears the ViewGroup default that skips onDraw for this layout.
        setWillNotDraw(false);
        captureButton = (ImageView) findViewById(ResourceIds.id.btn_capture);
        captureButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(ResourceIds.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(ResourceIds.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        albumButton = (ImageView) findViewById(ResourceIds.id.btn_album);
        albumButton.setOnClickListener(this);
        albumView = findViewById(ResourceIds.id.view_album);
        albumView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // A missing listener makes the click do nothing, but cancel and confirm still reset the
        // buttons.
        if (ResourceIds.id.btn_capture == v.getId()) {
            if (captureListener != null) {
                captureListener.capture();
            }
        } else if (ResourceIds.id.btn_cancel == v.getId()) {
            if (typeListener != null) {
                typeListener.cancel();
            }
            resetButtons();
        } else if (ResourceIds.id.btn_confirm == v.getId()) {
            if (typeListener != null) {
                typeListener.confirm();
            }
            resetButtons();
        } else if (ResourceIds.id.btn_album == v.getId() || ResourceIds.id.view_album == v.getId()) {
            if (typeListener != null) {
                typeListener.openAlbum();
            }
        }
    }

    /**
     * Capture state: only the capture button and one of the two album views are visible.
     */
    private void resetButtons() {
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
        captureButton.setVisibility(VISIBLE);
        if (hasAlbumBitmap) {
            albumButton.setVisibility(VISIBLE);
            albumView.setVisibility(GONE);
        } else {
            albumButton.setVisibility(GONE);
            albumView.setVisibility(VISIBLE);
        }
    }

    /**
     * Confirm state: only cancel and confirm are visible. It lasts until one of them is clicked.
     */
    public void showConfirmButtons() {
        cancelButton.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
        captureButton.setVisibility(GONE);
        albumButton.setVisibility(GONE);
        albumView.setVisibility(GONE);
    }
}
