/*
 * Draws a square avatar bitmap filled with a color picked from the identifier's hash. The
 * identifier's first character is then drawn in white at the center, upper-cased, or an asterisk
 * when the identifier is empty or that character is not an ASCII letter or digit. One bitmap,
 * canvas, bounds rect and one-char buffer are allocated once and reused by every render call.
 */
package com.galvolia.messaging.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

public final class LetterAvatarGenerator {
    private final TextPaint paint = new TextPaint();

    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final char[] charBuffer = new char[1];

    private int[] colors = new int[]{
            0xFFF16364,
            0xFFF58559,
            0xFFF9A43E,
            0xFFE4C62E,
            0xFF67BF74,
            0xFF59A2BE,
            0xFF2093CD,
            0xFFAD62A7,
    };

    private final int textSize;
    
    private final int avatarSize;


    private final Bitmap bitmap;

    /**
     * A null colors array keeps the eight defaults; text size 25 and avatar size 60 are fixed
     * pixel values.
     */
    public LetterAvatarGenerator(Context context, int[] colors) {
        context.getResources();
        if(colors != null)
            this.colors = colors;

        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        textSize = 25;

        avatarSize = 60;
		
		bitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);

    }

    public final Bitmap render(final String identifier, boolean copy) {

		int width = this.avatarSize;
        int height = this.avatarSize;

		Bitmap outBitmap = this.bitmap;
		// Without copy the shared bitmap is returned, so the next render without copy redraws
		// pixels a caller may still hold.
		if(copy)
			outBitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
		
        final Canvas canvas = this.canvas;
        canvas.setBitmap(outBitmap);

        String name = identifier;
        final char c;
		if (!TextUtils.isEmpty(name)) {
			c = name.charAt(0);
		}
        else {
            c = '*';
        }

		// SRC mode replaces every pixel, so an empty identifier, whose color is 0, leaves the
		// bitmap transparent under the white asterisk.
		canvas.drawColor(colorFor(identifier), PorterDuff.Mode.SRC);

        boolean isAsciiLetterOrDigit = ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9');
        if(isAsciiLetterOrDigit)
            charBuffer[0] = Character.toUpperCase(c);
        else
            charBuffer[0] = '*';

        paint.setTextSize(textSize);
        paint.getTextBounds(charBuffer, 0, 1, textBounds);
        // The y value is a baseline set half the glyph's bound height below center; bounds top -18
        // and bottom 0 give 30 + 9 = 39 on the 60px avatar.
        canvas.drawText(
                charBuffer,
                0,
                1,
                0 + width / 2,
                0 + height / 2 + (textBounds.bottom - textBounds.top) / 2,
                paint
        );

        return outBitmap;
    }

    /**
     * A hash of 13 with eight colors selects index 5, 0xFF59A2BE; equal identifiers get the same
     * color.
     */
    public final int colorFor(final String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return 0;
        }
        return colors[Math.abs(identifier.hashCode()) % colors.length];
    }
}
