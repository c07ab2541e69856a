/*
 * Checks the app's two crop paths. For a new union's logo, the app starts the camera with an
 * output file, and the test writes a 640x480 shot to that file. The app then hands that same file
 * to the system cropper, asking for a 400-pixel square in a second named file, and shows the
 * result in the logo view. ImageCropActivity instead crops the bitmap held in its static temp
 * field to the largest centred square and returns the square's file path.
 */
package com.torverex.qmlm.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.CreatUnionActivity;
import com.torverex.qmlm.activity.ImageCropActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the app crops a picked picture. Robolectric has no camera and no system cropper: the test writes
 * what each would write to the file the app names (EXTRA_OUTPUT), as a device's apps do.
 */
public class CropTest extends MediaSteps {

    @Test
    public void aCameraShotIsCroppedSquareAndComesBackAsTheNewUnionsLogo() throws Exception {
        signedIn("13900000076", "盟主");
        mediaLibrary();
        CreatUnionActivity create = open(CreatUnionActivity.class, null);
        click(create, R.id.img_creat_logo);
        // In the picture sheet, ll_1 starts the camera.
        popup(R.id.ll_1);
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(shot.getPath()).toPath(), jpeg(640, 480)); // the camera's photo
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper is given the camera's own output file as its input.
        assertEquals(shot, crop.getData());
        // Integer division of aspectX by aspectY is 1 for a square ratio such as 1:1.
        assertEquals(1, crop.getIntExtra("aspectX", 0) / crop.getIntExtra("aspectY", 0));
        assertEquals(400, crop.getIntExtra("outputX", 0));
        Uri out = crop.getParcelableExtra("output");
        Files.write(new File(out.getPath()).toPath(), jpeg(400, 400)); // the cropper's square
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
        Bitmap logo = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.img_creat_logo)).getDrawable()).getBitmap();
        assertEquals("400x400", logo.getWidth() + "x" + logo.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCropScreenReturnsTheLargestCentredSquareAsAFile() throws Exception {
        // For a 300x200 bitmap the largest centred square is 200x200, found by dropping 50 pixels
        // from each side.
        ImageCropActivity.temp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ImageCropActivity crop = open(ImageCropActivity.class, null);
        click(crop, R.id.title_right);
        // The screen returns result code 3, with the cropped file's path under IMG_PATH.
        assertEquals(3, shadowOf(crop).getResultCode());
        java.awt.image.BufferedImage img = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra(ImageCropActivity.IMG_PATH)));
        assertEquals("200x200", img.getWidth() + "x" + img.getHeight());
    }
}
