/*
 * Guards the committed R classes: each field of the three listed classes must equal the id that
 * the built resources give to that name and type in the package.
 */
package pl.draletec.unity;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyIdInTheCommittedRClassesIsTheBuiltResourceOfThatName() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : new Class<?>[]{pl.draletec.pottery2.resources.R.drawable.class,
                pl.draletec.pottery2.resources.R.style.class, veldedor.androidtools.unity.R.string.class}) {
            for (Field field : type.getFields()) {
                // getIdentifier gives 0 for a name the build lacks, so a stale field fails here.
                assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
                        resources.getIdentifier(field.getName(), type.getSimpleName(), "pl.draletec.unity"));
                checked++;
            }
        }
        // This also stops an empty class list from passing unnoticed.
        assertEquals(4, checked);
    }
}
