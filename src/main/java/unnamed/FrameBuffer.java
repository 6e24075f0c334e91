/*
 * Keeps one picture per bank in static memory and pushes strips of it to the watch. refresh asks
 * loadData for pixels chosen by mode. writeData copies them into the bank's buffer and sends them
 * between two canvas operations. The base loaders return null, which makes refresh send nothing; a
 * subclass overriding one supplies the pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import com.google.gson.annotations.Expose;

public class FrameBuffer
    implements WidgetLayout
{
    @Expose
    public int bank;
    @Expose
    public int row;
    @Expose
    public int mode;
    /**
     * Four banks of 20736 ints, that is 144 × 144 pixels, shared by every instance.
     */
    private static int buffers[][] = new int[4][20736];
    /**
     * Maps a bank index to the mode byte sent to the watch; each entry equals its index.
     */
    public static byte modes[] = {
        0, 1, 2, 3
    };

    public FrameBuffer(int bank, int row, int mode) {
		this.bank = bank;
        this.row = row;
        this.mode = mode;
	}

	public final int getMode()
    {
        return mode;
    }

    public final void writeData(int data[])
    {
        if(data == null)
            return;
        // Rows are 144 ints wide, so row r starts at r × cellHeight × 144; data longer than the
        // space left in the bank makes arraycopy throw.
        System.arraycopy(data, 0, buffers[bank], row * cellHeight * 144, data.length);
        byte mainMode = modes[bank];
        // Operation 2 before and operation 3 after bracket the image send for this bank's mode.
        ProtocolHelper.sendModeCanvasOperation((byte)0, (byte)2, mainMode);
        int ys = row * cellHeight;
        // ye depends on mode, not row: with mode 2 it is 3 × cellHeight whatever the row.
        int ye = (1 + mode) * cellHeight;
        ProtocolHelper.sendImageToModeCanvasByOnePacket((byte)0, mainMode, 0, ys, 144, ye, data);
        ProtocolHelper.sendModeCanvasOperation((byte)0, (byte)3, mainMode);
    }

    public final int[] loadData(Context context)
    {
        // Modes 0, 1 and 2 pick a loader; any other mode yields null, which writeData ignores.
        switch(mode)
        {
        case 0:
            return loadPrimary(context);

        case 1:
            return loadSecondary(context);

        case 2:
            return loadTertiary(context);
        }
        return null;
    }

    public int[] loadPrimary(Context context)
    {
        return null;
    }

    public int[] loadSecondary(Context context)
    {
        return null;
    }

    public int[] loadTertiary(Context context)
    {
        return null;
    }

    public void refresh(Context context)
    {
        writeData(loadData(context));
    }

    /** A white 144x144 picture for a widget to draw on. */
    static Bitmap newPicture()
    {
        Bitmap bitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** The black text the widgets draw. */
    static TextPaint textPaint()
    {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        return paint;
    }

    /** The picture's pixels, row by row, as loadTertiary returns them. */
    static int[] pixelsOf(Bitmap bitmap)
    {
        int[] pixels = new int[144 * 144];
        // Stride 144 lays pixels out row by row, so pixel (x, y) lands at y × 144 + x.
        bitmap.getPixels(pixels, 0, 144, 0, 0, 144, 144);
        return pixels;
    }
}
