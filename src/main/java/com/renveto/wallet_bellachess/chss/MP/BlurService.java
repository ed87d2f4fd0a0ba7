package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.graphics.Bitmap;

/** SKELETON */
public class BlurService {
	public BlurService(Activity activity) { }
	public Bitmap performRequestBlurByImageWithRadius(Bitmap bitmap, int radius) { return bitmap; }
}
