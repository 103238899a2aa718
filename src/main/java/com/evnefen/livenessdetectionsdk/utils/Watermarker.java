/*
 * Returns a copy of a captured image with a faint logo, rotated 45 degrees, drawn at twelve fixed
 * positions around the centre. The logo is decoded from resources and scaled on each call.
 */
package com.evnefen.livenessdetectionsdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.evnefen.livenessdetectionsdk.R;

import java.util.ArrayList;

public class Watermarker extends ContextWrapper {
    public Watermarker(Context base) {
        super(base);
    }

    public Bitmap applyWatermark(Bitmap capturedImage) {

        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.evnefen_white_logo);
        // scaleToFit limits the logo's longer side to half the image width.
        int maxWidth = (int) (capturedImage.getWidth() * 0.5);
        watermark = BitmapUtils.scaleToFit(watermark, maxWidth);


        Matrix mat = new Matrix();
        mat.postRotate(45);
        // Rotating with a matrix enlarges the bitmap to the rotated bounds; a 500x500 logo becomes
        // about 707x707.
        Bitmap rotatedWatermark = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), mat, true);

        Bitmap bitmapWithWatermark = Bitmap.createBitmap(capturedImage.getWidth(), capturedImage.getHeight(), capturedImage.getConfig());

        // Paint for drawing watermark icon
        Paint paint = new Paint();
        // Alpha 50 of 255 draws each logo at about 20% opacity.
        paint.setAlpha(50);

        Canvas canvas = new Canvas(bitmapWithWatermark);

        // The output is a separate bitmap of the same size and config, so capturedImage itself is
        // not drawn on.
        canvas.drawBitmap(capturedImage, new Matrix(), null);

        Point imageSize = new Point(capturedImage.getWidth(), capturedImage.getHeight());
        Point itemSize = new Point(rotatedWatermark.getWidth(), rotatedWatermark.getHeight());


        ArrayList<Point> itemPlaces = new ArrayList<>();

        //Center in the screen
        int startX = (int) ((imageSize.x / 2f) - itemSize.x / 2f);
        int startY = (int) ((imageSize.y / 2f) - itemSize.y / 2f);
        itemPlaces.add(new Point(startX, startY));
        //Top left
        itemPlaces.add(new Point(startX - itemSize.x, startY - itemSize.y));
        //Bottom right
        itemPlaces.add(new Point(startX + itemSize.x, startY + itemSize.y));
        // 3 Rings around the image
        itemPlaces.add(new Point(startX, startY));
        // Steps of 1.2 item sizes: with the example sizes, 700*1.2=840 puts these at (-690, -690)
        // and (990, 990).
        itemPlaces.add(new Point((int) (startX - (itemSize.x + (itemSize.x * 0.2))), (int) (startY - (itemSize.y + (itemSize.y * 0.2)))));
        itemPlaces.add(new Point((int) (startX + (itemSize.x + (itemSize.x * 0.2))), (int) (startY + (itemSize.y + (itemSize.y * 0.2)))));

        // The upper ring is shifted half an item right and up, here (500, -200); the lower ring is
        // shifted half an item left and down, here (-200, 500).
        int upperX = (int) (startX + itemSize.x / 2f);
        int upperY = (int) (startY - itemSize.y / 2f);
        itemPlaces.add(new Point(upperX, upperY));
        itemPlaces.add(new Point((int) (upperX - (itemSize.x + (itemSize.x * 0.2))), (int) (upperY - (itemSize.y + (itemSize.y * 0.2)))));
        itemPlaces.add(new Point((int) (upperX + (itemSize.x + (itemSize.x * 0.2))), (int) (upperY + (itemSize.y + (itemSize.y * 0.2)))));

        int lowerX = (int) (startX - itemSize.x / 2f);
        int lowerY = (int) (startY + itemSize.y / 2f);
        itemPlaces.add(new Point(lowerX, lowerY));
        itemPlaces.add(new Point((int) (lowerX - (itemSize.x + (itemSize.x * 0.2))), (int) (lowerY - (itemSize.y + (itemSize.y * 0.2)))));
        itemPlaces.add(new Point((int) (lowerX + (itemSize.x + (itemSize.x * 0.2))), (int) (lowerY + (itemSize.y + (itemSize.y * 0.2)))));

        // Draw every point
        for (Point point : itemPlaces) {
            canvas.drawBitmap(rotatedWatermark, point.x, point.y, paint);
        }
        return bitmapWithWatermark;
    }
}
