/*
 * Static helpers that shrink, re-encode and recolour Android bitmaps. decodeSampledFile and
 * compressAndSample first read only the image bounds and pick an integer inSampleSize from the
 * long side divided by 480 (landscape) or 800 (portrait). They decode at that size and then pass
 * the result through compress, which lowers JPEG quality until the data fits in 50 KB or quality
 * runs out. compress and compressAndSample recycle the bitmap they receive, so callers must not
 * use it afterwards. toGrayscale and toBinary build new bitmaps pixel by pixel from the same
 * luminance weights.
 */
package com.edmodo.cropper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapProcessUtil {
	
	/**
	 * Encodes at quality 100, then re-encodes at 100, 80, 60, 40, 20 and 0 while the data is over
	 * 50 KB (integer KB, so at least 52224 bytes). After quality 0, options becomes -20 and the
	 * loop ends even if the data is still too large.
	 */
	public static Bitmap compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        while (out.toByteArray().length / 1024 > 50 && options >= 0) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
            options -= 20;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
        // The input is recycled only after its JPEG bytes are in out, so it must not be drawn or
        // read after this call.
        bitmap.recycle();
        System.gc();
        return BitmapFactory.decodeStream(isBm, null, null);
    }
	



    public static Bitmap decodeSampledFile(String path) {
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();

        bfoOptions.inJustDecodeBounds = true;
         
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so the size
        // is known before the full image is loaded.
        BitmapFactory.decodeFile(path,bfoOptions);  
        bfoOptions.inJustDecodeBounds = false;

        int width = bfoOptions.outWidth;
        int height = bfoOptions.outHeight;

        int size = 1;
        // Example: 2000x1500 gives 2000/480 = 4.16, truncated to 4. 1500x3000 gives 3000/800 =
        // 3.75, so 3. Square images and images under the limit keep size 1.
        if (width > height && width > 480f) {    
            size = (int) (bfoOptions.outWidth / 480f);
        } else if (width < height && height > 800f) {      
            size = (int) (bfoOptions.outHeight / 800f);
        }
        if (size <= 0)
            size = 1;
        bfoOptions.inSampleSize = size;

        // 解码
        Bitmap bitmap = BitmapFactory.decodeFile(path, bfoOptions);
        // A failed decode returns null here instead of reaching compress.
        return bitmap == null ? null : compress(bitmap);
    }


    /**
     * Reads the pixels into one row-major array (index i*width+j) and replaces each with 0.3 R +
     * 0.59 G + 0.11 B. The result goes into a new opaque RGB_565 bitmap, and the source is left
     * unchanged.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();    

        int[] mPixels = new int[height*width];
        bmpOriginal.getPixels(mPixels, 0, width, 0, 0, width, height);
        for(int i=0;i<height;i++){
	        	for(int j=0;j<width;j++){ 	
	        	    int pixel=mPixels[i*width+j];
	        	    // Example: 0xFF806040 gives 96*0.59 + 128*0.3 + 64*0.11 = 102.08, so gray is
	        	    // 102.
	        	    int gray=(int) ((((pixel&0x0000ff00)>>8)*0.59)+(((pixel&0x00ff0000)>>16)*0.3)+
	        	    	    ((pixel&0x000000ff)*0.11));
	        	    int grayPixel= 0xff000000|(gray<<16)|(gray<<8)|gray;
	        	    mPixels[i*width+j]=grayPixel;
	        	}
        }
        //newbmp即为灰度图
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
        newbmp.setPixels(mPixels, 0, width, 0, 0, width, height);

        return newbmp;
    }
   
    /**
     * Encodes as JPEG at quality 100, or at 90 if that exceeds 1024 KB. It then recycles the
     * original and samples those bytes by the same 480/800 rule before calling compress.
     */
    public static Bitmap compressAndSample(Bitmap orginBitmap) {
    	BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
    	int width, height;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        orginBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (out.toByteArray().length / 1024 > 1024)
        {
        	out.reset();
        	orginBitmap.compress(Bitmap.CompressFormat.JPEG,90, out);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());

        bfoOptions.inJustDecodeBounds = true;
         
        orginBitmap.recycle();
        System.gc();
        // This bounds-only pass reads isBm, which is why the full decode below wraps out's bytes
        // in a fresh stream.
        BitmapFactory.decodeStream(isBm, null, bfoOptions);  
        bfoOptions.inJustDecodeBounds = false;

        width = bfoOptions.outWidth;
        height = bfoOptions.outHeight;

        int size = 1;
        if (width > height && width > 480f) {    
            size = (int) (bfoOptions.outWidth / 480f);
        } else if (width < height && height > 800f) {      
            size = (int) (bfoOptions.outHeight / 800f);
        }
        if (size <= 0)
            size = 1;
        bfoOptions.inSampleSize = size;

        // 解码
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, bfoOptions);
        return compress(bitmap);
    }

    /**
     * Bitmap二值化算法
     */
    public static Bitmap toBinary(Bitmap source){
        // Threshold on the 0..255 luminance scale: pixels at or below it turn dark grey, and
        // pixels above it turn white.
        int averageLight = 120;
        int pixelLight;
        //读取宽度
        int width = source.getWidth();
        //读取高度
        int height = source.getHeight();
        // A mutable ARGB_8888 copy lets setPixel work and leaves the source unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int targetPixelValue;
        int alphaValue;
        int sourcePixelValue;
        
        for(int x=0;x<width;x++)
        {
            for(int y = 0;y<height;y++)
            {
                //获取当前颜色的像素值
                sourcePixelValue = result.getPixel(x, y);
                //获取当前透明度
                alphaValue = sourcePixelValue & 0xFF000000;
                pixelLight = (int)(((sourcePixelValue & 0x0000ff00) >> 8) * 0.59 +
                ((sourcePixelValue & 0x00ff0000) >> 16) * 0.3 + (sourcePixelValue & 0x000000ff) * 0.11);
                // Example: luminance 100 becomes 50, and 121 becomes 255, so dark output stays
                // within 0..60.
                if(pixelLight <= averageLight)
                {
                    targetPixelValue = pixelLight/2;
                }
                else
                {
                    targetPixelValue = 0xff;
                }
                // Puts the value into red, green and blue and ORs back the original alpha bits, so
                // transparency is kept.
                targetPixelValue |= targetPixelValue << 16 | targetPixelValue << 8 | alphaValue;
                //写入像素数据
                result.setPixel(x, y, targetPixelValue);
             }
         }
        
       return result;
    }
    
    //useless
    /**
     * 基于颜色和像素的锐化处理保留图片颜色给锐化处理带来的影响
     */
    private Bitmap sharpen(Bitmap b){
    	long time = System.currentTimeMillis();
        int[] vVal = {-1, -1, -1, -1, 9, -1, -1, -1, -1};
            
        int newPixels;
        int newPixelRed = 0;
        int newPixelGreen = 0;
        int newPixelBlue = 0;
        int index;
        final float div = 0.3f;

        final int width = b.getWidth();
        final int height = b.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int[] pixels = new int[width * height];

        //get pixels array, all color pixels
        b.getPixels(pixels, 0, width, 0, 0, width, height);

        final int lastRow = height - 1;
        for (int i = 1; i < lastRow; i++) {
            final int lastColumn = width - 1;
            for (int j = 1; j < lastColumn; j++) {
                index = 0;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        //get the current color pixel;
                        //set the pixel color with sharpen algorithm
                        newPixels = pixels[(i + dy) * width + j + dx];
                        newPixelRed += (int)(Color.red(newPixels) *
                                vVal[index] * div);
                        newPixelGreen += (int)(Color.green(newPixels) *
                                vVal[index] * div);
                        newPixelBlue += (int)(Color.blue(newPixels) *
                                vVal[index] * div);
                        index++;
                    }
                }
                //set now Pixel color with sharpen effects
                pixels[i * width + j] = Color.argb(255,
                        Math.min(255, Math.max(0, newPixelRed)),
                        Math.min(255, Math.max(0, newPixelGreen)),
                        Math.min(255, Math.max(0, newPixelBlue)));

                //zero every pixel
                newPixelRed = newPixelGreen = newPixelBlue = 0;
            }
        }
        //save sharpened image to the bitmap
        newImage.setPixels(pixels, 0, width, 0, 0, width, height);

        Log.d("may", "used time="+(System.currentTimeMillis()-time));

        return newImage;
    }

}
