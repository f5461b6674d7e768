package com.garlenix.android.tmt.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers for photos and shared images: loading and rotating photo files, merging images
 * and drawing the branding (logo and text) and tables onto them.
 */
public class PhotoHelper {
    private static final String LOGTAG = "PhotoHelper";

    /** Text size of the table cells, in sp. */
    private static final float TABLE_TEXT_SIZE_SP = 14;

    /**
     * Returns the file path behind an image Uri: the path of a file Uri, or the MediaStore data
     * column of a content Uri. Null when the Uri has no file behind it.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "No file path for " + uri, e);
        }
        return path;
    }

    /**
     * Decodes the photo file upright (its EXIF orientation applied), scaled down so that its
     * longer side is at most maxSize pixels. Null when the file can't be decoded.
     */
    public static Bitmap getPhotobyURI(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(LOGTAG, "Photo " + path + " can't be decoded");
            return null;
        }

        // the largest power of two that keeps the longer side at maxSize or above
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            float scale = (float) maxSize / longer;
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(getExifRotation(path));
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getExifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Rotates the photo file by angle degrees (clockwise) and writes it back in place as a JPEG,
     * at most maxSize pixels on its longer side. False when it can't be read or written.
     */
    public static boolean rotatePhotoByURI(String path, float angle, int maxSize) {
        Bitmap photo = getPhotobyURI(path, maxSize);
        if (photo == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

        try (OutputStream out = new FileOutputStream(path)) {
            // the pixels are now upright, so the orientation tag is not written again
            return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(LOGTAG, "Rotated photo couldn't be written to " + path, e);
            return false;
        }
    }

    /**
     * Returns a copy of bitmap with the logo and the text in its bottom left corner: the logo
     * scaled to textSize pixels high, margin pixels from the edges, the text beside it. Null
     * when bitmap is null.
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, Bitmap logo, String text, int margin, int textSize) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);

        int bottom = result.getHeight() - margin;
        int textLeft = margin;
        if (logo != null) {
            int logoWidth = logo.getWidth() * textSize / Math.max(1, logo.getHeight());
            canvas.drawBitmap(logo, null, new Rect(margin, bottom - textSize, margin + logoWidth, bottom), null);
            textLeft += logoWidth + margin;
        }

        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(textSize * 0.8f);
            paint.setShadowLayer(2f, 1f, 1f, Color.WHITE);
            // the text is centred vertically on the logo
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = bottom - textSize / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, textLeft, baseline, paint);
        }
        return result;
    }

    /**
     * Returns a copy of bitmap with the logo in its bottom right corner. Null when bitmap is null.
     */
    public static Bitmap drawLogoToBitmap(Context context, Bitmap bitmap, Bitmap logo) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            int margin = dp2pixel(context, 8);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(logo, result.getWidth() - logo.getWidth() - margin,
                    result.getHeight() - logo.getHeight() - margin, null);
        }
        return result;
    }

    /**
     * Puts second below first on a white background. dx and dy move second from its place at
     * the left edge right under first.
     */
    public static Bitmap mergeVerticalBitmap(Bitmap first, Bitmap second, int dx, int dy) {
        int width = Math.max(first.getWidth(), dx + second.getWidth());
        int height = first.getHeight() + dy + second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, dx, first.getHeight() + dy, null);
        return result;
    }

    /**
     * Puts second to the right of first on a white background. dx and dy move second from its
     * place at the top edge right beside first.
     */
    public static Bitmap mergeHorizontalBitmap(Bitmap first, Bitmap second, int dx, int dy) {
        int width = first.getWidth() + dx + second.getWidth();
        int height = Math.max(first.getHeight(), dy + second.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, first.getWidth() + dx, dy, null);
        return result;
    }

    /**
     * Draws a table on a white background: the keys as the bold header row, then one row per
     * entry of values, whose columns follow the keys. padding is the space around the table and
     * between the rows, columnSpacing the space between the columns, both in pixels.
     */
    public static Bitmap drawTextTableToBitmap(Context context, String[] keys, String[][] values, int padding, int columnSpacing) {
        Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyPaint.setColor(Color.BLACK);
        keyPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TABLE_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        keyPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint valuePaint = new Paint(keyPaint);
        valuePaint.setTypeface(Typeface.DEFAULT);

        // each column is as wide as its widest cell
        float[] columnWidths = new float[keys.length];
        for (int col = 0; col < keys.length; col++) {
            columnWidths[col] = keyPaint.measureText(keys[col]);
            for (String[] row : values) {
                if (col < row.length && row[col] != null) {
                    columnWidths[col] = Math.max(columnWidths[col], valuePaint.measureText(row[col]));
                }
            }
        }

        Paint.FontMetrics fm = keyPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 2 * padding + columnSpacing * Math.max(0, keys.length - 1);
        for (float columnWidth : columnWidths) {
            width += columnWidth;
        }
        float height = padding + (values.length + 1) * (lineHeight + padding);

        Bitmap result = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width)), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        float baseline = padding - fm.ascent;
        drawTableRow(canvas, keys, columnWidths, padding, columnSpacing, baseline, keyPaint);
        for (String[] row : values) {
            baseline += lineHeight + padding;
            drawTableRow(canvas, row, columnWidths, padding, columnSpacing, baseline, valuePaint);
        }
        return result;
    }

    private static void drawTableRow(Canvas canvas, String[] cells, float[] columnWidths, int padding, int columnSpacing, float baseline, Paint paint) {
        float x = padding;
        for (int col = 0; col < columnWidths.length; col++) {
            if (col < cells.length && cells[col] != null) {
                canvas.drawText(cells[col], x, baseline, paint);
            }
            x += columnWidths[col] + columnSpacing;
        }
    }

    /**
     * Draws every item of the RecyclerView's adapter, not only the ones on screen, one below the
     * other at the view's width on a white background. Null when there is nothing to draw.
     */
    @SuppressWarnings("unchecked")
    public static Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        int width = view.getWidth();
        if (adapter == null || adapter.getItemCount() == 0 || width <= 0) {
            return null;
        }

        List<View> itemViews = new ArrayList<>();
        int height = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View itemView = holder.itemView;
            itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            itemViews.add(itemView);
            height += itemView.getMeasuredHeight();
        }
        if (height <= 0) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        for (View itemView : itemViews) {
            itemView.draw(canvas);
            canvas.translate(0, itemView.getMeasuredHeight());
        }
        return result;
    }

    private static int dp2pixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
