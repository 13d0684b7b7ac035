/*
 * Loads game resources for a Context: drawables by resource name, and bitmaps and text from the
 * APK assets. loadBitmap and loadAssetText turn an asset path into a lookup key in the same way.
 * Each loader returns a fallback instead of throwing: a logo drawable, a black bitmap, or a NUL
 * character. Text is read as UTF-8 and passed through XorCipher.xorEncode before it is returned.
 */
package com.game.mrr.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.game.mrr.R;

import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetLoader {


	/**
	 * Passes a null theme, so the drawable is resolved without any theme attributes.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Resources resource, int id)
	{
		return ResourcesCompat.getDrawable(resource, id,null);
	}

	
	public static Drawable loadDrawable(Context con,String filename){
		Drawable d = null;
		try{
			Resources res = con.getResources();
		    // getIdentifier returns 0 for an unknown name, and resolving id 0 throws, which sends
		    // control to the logo fallback below.
		    int resourceId = res.getIdentifier(filename, "drawable", con.getPackageName());
		    d = getDrawable(res,  resourceId);

		}catch(Exception e){
			d = getDrawable(con.getResources(), R.drawable.logodroid);
		}
		return d;
	}
	
	public static Bitmap loadBitmap(Context con,String filename)
	{
		AssetManager asStream = con.getAssets();
		InputStream is = null;
		// The path becomes an asset key by turning backslashes into slashes, dropping the first
		// character and lowercasing, so "\Img\A.png" opens "img/a.png"; an empty filename throws
		// and gets the fallback.
		try {


					is = asStream.open(filename.replace("\\", "/").substring(1).toLowerCase());
			Bitmap bitmap = BitmapFactory.decodeStream(is);
						return bitmap;
					} catch(Exception e)
					{
						// Any failure to open or read yields a 100x100 black placeholder instead
						// of null.
						Bitmap bitmap2 = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
				        bitmap2.eraseColor(Color.BLACK);
				        return bitmap2;
					}
					finally
					{
						if (is != null)
						{
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
	}
	
	
	public static String loadAssetText(Context con, String params) {
        StringBuilder result = new StringBuilder();
        AssetManager asStream = con.getAssets();
        char FLAG = 50;
        try {
            InputStream is = asStream.open(params.replace("\\", "/").substring(1).toLowerCase());
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            int nextInt;
            while ((nextInt = inputStreamReader.read()) > -1) {
            	result.append((char)(((char)nextInt) ));
            }
            inputStreamReader.close();
            if (is != null) {
            	is.close();
            }
        } catch(Exception e)
        {
        	// On failure a NUL character is appended after any text already read, and that string
        	// is still encoded and returned.
        	result.append('\0');
        }
        
        String packageName = result.toString();
		return XorCipher.xorEncode(packageName, FLAG) ;
    }
	
}
