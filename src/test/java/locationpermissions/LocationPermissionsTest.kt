/*
 * Pins down LocationPermissions. The request asks for fine and then coarse location. A permission
 * result counts as granted when any entry is granted, but not when the array is empty or null.
 * hasLocationAccess becomes true once the app holds coarse location alone.
 */
package locationpermissions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPermissionsTest {
    @Test
    fun asksForPreciseAndApproximateLocation() {
        // assertArrayEquals also checks order: fine location first, then coarse.
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), LocationPermissions.requiredPermissions())
    }

    @Test
    fun eitherGrantInTheRequestResultCounts() {
        assertTrue(LocationPermissions.isGranted(intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED)))
        assertFalse(LocationPermissions.isGranted(intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)))
        assertFalse(LocationPermissions.isGranted(intArrayOf()))
        assertFalse(LocationPermissions.isGranted(null))
    }

    @Test
    fun approximateLocationAloneGivesAccess() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(LocationPermissions.hasLocationAccess())
        // Grants through Robolectric's application shadow, so the check reads the same permission
        // state a device would report.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        assertTrue(LocationPermissions.hasLocationAccess())
    }
}
