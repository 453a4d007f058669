package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtarel.sdk.SdkTestSupport;
import com.valtarel.sdk.db.PmsDatabase;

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
        SdkTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aSettingIsReplacedInPlaceAndKeptInTheDatabaseFile() throws Exception {
        DataKeyUtil.setValue(context, "noti_flag", "Y");
        DataKeyUtil.setValue(context, "noti_flag", "N");
        assertEquals(1, PmsDatabase.getInstance(context).countData("noti_flag"));

        SdkTestSupport.resetSdk();
        assertEquals("N", DataKeyUtil.getValue(context, "noti_flag"));
    }

    @Test
    public void anUnsetKeyReadsEmptyAndANullValueIsNotStored() {
        assertEquals("", DataKeyUtil.getValue(context, "etq_start"));

        DataKeyUtil.setValue(context, "etq_start", "2200");
        DataKeyUtil.setValue(context, "etq_start", null);
        assertEquals("2200", DataKeyUtil.getValue(context, "etq_start"));
    }
}
