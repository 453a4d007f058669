/*
 * Checks DataKeyUtil's key-value settings and PmsDatabase's customer lookup, with the SDK
 * singletons reset before each test so every test gets its own database instance.
 */
package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.valtarel.sdk.SdkTestSupport;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.model.CustomerRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataKeyUtilTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Without this, PmsDatabase's static instance, and with it the previous test's data, would
        // carry into this test.
        SdkTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aSettingIsReplacedInPlaceAndKeptInTheDatabaseFile() throws Exception {
        DataKeyUtil.setValue(context, "noti_flag", "Y");
        DataKeyUtil.setValue(context, "noti_flag", "N");
        // Two writes to the same key leave a single row, so the second write replaced the first.
        assertEquals(1, PmsDatabase.getInstance(context).countData("noti_flag"));

        // Dropping the singletons makes the next read open the database again, so N must come from
        // what was stored, not from a cached instance.
        SdkTestSupport.resetSdk();
        assertEquals("N", DataKeyUtil.getValue(context, "noti_flag"));
    }

    @Test
    public void anUnsetKeyReadsEmptyAndANullValueIsNotStored() {
        // An unset key reads as an empty string, not null.
        assertEquals("", DataKeyUtil.getValue(context, "etq_start"));

        DataKeyUtil.setValue(context, "etq_start", "2200");
        // A null value leaves the stored 2200 unchanged; it does not clear the key.
        DataKeyUtil.setValue(context, "etq_start", null);
        assertEquals("2200", DataKeyUtil.getValue(context, "etq_start"));
    }

    @Test
    public void aCustomerIsFoundBehindOneWhoLoggedInLater() {
        PmsDatabase db = PmsDatabase.getInstance(context);
        CustomerRecord first = new CustomerRecord();
        first.custId = "hong";
        first.date = "20240101090000";
        db.insertCustomer(first);
        CustomerRecord later = new CustomerRecord();
        later.custId = "kim";
        later.date = "20240102090000";
        db.insertCustomer(later);

        // hong is still found even though kim's record, dated a day later, was inserted after it.
        assertFalse(db.isCustomerAbsent("hong"));
    }
}
