/*
 * Checks the permission gate in three cases: the launcher path with storage granted, a refusal,
 * and storage already held. Each test builds the activity, reads what it requested or started from
 * its Robolectric shadow, and calls onRequestPermissionsResult by hand, because no real dialog
 * answers here. The two arrays hold the storage permissions in the order the activity must request
 * them, with a result of the same length.
 */
package com.elmemex.touchretouch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /** The README's start: the manifest's launcher, the user grants storage, and the app lands on home. */
    @Test
    public void startLandsOnHome() throws Exception {
        // Finds the launcher through the package manager instead of naming the class, so the test
        // follows whatever the manifest marks as MAIN and LAUNCHER; if nothing resolves, launcher
        // is null and the test throws.
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // 123 is the request code the activity uses; the refusal test passes the same value back.
        assertEquals(123, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Granted on the application shadow before the callback, so any permission check the
        // activity makes inside it sees both as held.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);

        // The next intent is built into a real activity, so the test checks where the launch
        // really ends and not only the intent's target.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity landed = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Landed on: " + landed.getClass().getName());
        assertEquals(MainActivity.class, landed.getClass());
        assertTrue(start.isFinishing());
    }

    @Test
    public void refusalStaysWithoutAskingAgain() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // With nothing granted, setup must start the system request, which Robolectric records as
        // an ACTION_REQUEST_PERMISSIONS intent; reading it also empties the queue for the null
        // check below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // One denial among the two results counts as a refusal, though the second permission is
        // granted.
        activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        // neither home nor a second request
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void grantedAlreadyGoesHomeAtOnce() {
        // Granting before setup means the activity finds both permissions held on its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
