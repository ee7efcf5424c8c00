/*
 * Builds the start screen under Robolectric with native graphics, so views really draw, and prints
 * each main control's resource name, text and visibility. It then renders the window's decor view
 * into an ARGB bitmap and writes it as a PNG. It is a JUnit test so that Maven's test runner can
 * start it, and it asserts nothing.
 */
package com.fenveno.photoframe.islamphotoframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command, `mvn -q test -Dtest=Launch`: opens the launcher screen under Robolectric, prints
 * which of its views show and saves a picture of it to target/agreement.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        for (int id : new int[] {R.id.txt_start, R.id.txtHowtoUse, R.id.imgPrivacyPolicy, R.id.imgGDPRPolicy}) {
            TextView view = activity.findViewById(id);
            // isShown is true only when the view and all its ancestors are visible, so a view
            // inside a hidden parent prints as hidden.
            System.out.println(activity.getResources().getResourceEntryName(id) + " \"" + view.getText() + "\": "
                    + (view.isShown() ? "shown" : "hidden"));
        }
        View screen = activity.getWindow().getDecorView();
        // The size is read after setup() has laid the window out; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, as it does under Maven; FileOutputStream does not
        // create folders.
        try (FileOutputStream out = new FileOutputStream("target/agreement.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/agreement.png");
    }
}
