/*
 * This Robolectric test follows MainActivity from a click on the pick button, through a returned
 * result, to the start of ObjectRemoveActivity.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensInTheObjectRemover() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pickButton).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers an OK result for the pick's own request, and the photo URI must
        // then reach the opened activity unchanged as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectRemoveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo, opened.getData());
    }
}
