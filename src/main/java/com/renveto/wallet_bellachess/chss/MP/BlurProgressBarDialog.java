/*
 * Shows a full-screen, title-less dialog whose window background is a blurred copy of the calling
 * activity's screen, so the activity appears frosted behind the dialog's layout. The constructor
 * inflates and sizes the content, then takeCurrentScreamShot captures the activity through
 * takeScreenShot, hands the bitmap to BlurService and installs the result as the window
 * background.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.jalnevan.wallet_ltc.R;

public class BlurProgressBarDialog extends Dialog {
    public BlurProgressBarDialog(final Activity context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.export_keys_dialog, null);

        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        takeCurrentScreamShot(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void takeCurrentScreamShot(final Activity activity) {
        Bitmap bitmap = takeScreenShot(activity);
        Bitmap fast = new BlurService(activity).performRequestBlurByImageWithRadius(bitmap, 10);
        final Drawable draw = new BitmapDrawable(fast);
        getWindow().setBackgroundDrawable(draw);
    }

    public Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();

        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // Rows above frame.top are cut off; with a display height of 1920 and frame.top of 63, the
        // crop starts at row 63 and is 1857 rows high.
        int statusBarHeght = frame.top;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();

        Bitmap astu = Bitmap.createBitmap(bmp, 0, statusBarHeght, width,
                height - statusBarHeght);
        // The crop is taken from the cache before the cache is released.
        view.destroyDrawingCache();
        System.gc();

        return astu;
    }
}
