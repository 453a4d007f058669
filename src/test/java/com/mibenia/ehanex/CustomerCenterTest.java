/*
 * Robolectric tests for the customer center screen, reached by logging in as "hong" and tapping
 * the customer center row on my page. setUp builds a fresh center before each test and stores it
 * in the shared field. Each test then switches tabs or taps buttons and checks the views, the
 * intents the screen starts, the toasts it shows, and the inquiries recorded in standIn's store.
 * Screens the center starts are not launched by Robolectric itself. The tests build them from the
 * started intent and hand their results back with receiveResult, using the same intent so the
 * center can match the result to its request.
 */
package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.startNext;
import static com.mibenia.ehanex.AppTestSupport.text;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.customer.CustomerCenterActivity;
import com.mibenia.ehanex.customer.GroupNumberActivity;
import com.mibenia.ehanex.customer.ImageDialog;
import com.mibenia.ehanex.customer.NoticeDetailActivity;
import com.mibenia.ehanex.customer.ShowDetailInquiryActivity;
import com.mibenia.ehanex.vo.ContactViewItem;
import com.mibenia.ehanex.vo.GroupNumberItem;
import com.mibenia.ehanex.vo.NoticeListItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 39 to 42: the customer center's office hours, notices, a new inquiry, my inquiries and their answers. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest extends StandInTest {
    /**
     * Set anew by setUp before every test, so no test sees another test's tabs, photos or typed
     * text.
     */
    private CustomerCenterActivity center;

    @Before
    public void setUp() throws Exception {
        // Logs in with these credentials through the shared support code and returns the my page
        // activity that follows.
        Activity page = AppTestSupport.myPage("hong", "pass1234");
        page.findViewById(R.id.rlCustomerCenter).performClick();
        // startNext builds and shows the activity that my page's click asked to start.
        center = (CustomerCenterActivity) startNext(page);
    }

    /**
     * Idling the main looper runs the work the tab click posted. Without it, views that the tab
     * adds may not exist yet when they are looked up. The generic return type lets callers assign
     * the view to ListView and similar types without a cast.
     */
    private <T extends View> T openTab(int tab, int view) {
        center.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return center.findViewById(view);
    }

    /**
     * Every pixel stays black except (1,1), so two different colours give two different byte
     * arrays. This lets the test tell the camera photo from the gallery photo after they are sent.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void officeHoursShowEachCentersLocalTimeAndTheCallButtonDialsInOfficeHours() throws Exception {
        // Keeps only the hour and its colon, for example "14:", so the shown minutes and seconds
        // do not matter.
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("HH:");
        // The California hour is read before the wait and again after it, because the hour may
        // roll over while the screen fills. For example, before is "09:" and the screen shows
        // "10:00:02"; the second reading, "10:", then matches.
        String before = ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).format(hour);
        waitUntil(() -> !text(center, R.id.tvKRLocalTime).isEmpty());
        String california = text(center, R.id.tvCALocalTime);
        assertTrue(california, california.startsWith(before)
                || california.startsWith(ZonedDateTime.now(ZoneId.of("America/Los_Angeles")).format(hour)));
        assertEquals("Release cutoff: 15:00", text(center, R.id.tvCAReleaseTime));

        // Without this permission the call button would not get as far as deciding between
        // dialling and the toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Seoul time is read before the click so the expected branch can be chosen. A compareTo
        // result below SATURDAY means Monday to Friday. For example, Friday 17:59 expects a dial
        // intent, while Friday 18:00 or Saturday 10:00 expects the not-office-hour toast.
        ZonedDateTime seoul = ZonedDateTime.now(ZoneId.of("Asia/Seoul"));
        center.findViewById(R.id.ivKRCall).performClick();
        if (seoul.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) < 0 && seoul.getHour() >= 9 && seoul.getHour() < 18) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent dial = shadowOf(center).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(Uri.parse("tel:0200000000"), dial.getData());
        } else {
            assertEquals(center.getString(R.string.not_office_hour), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theNoticesComeTenAPageAndOneOpensWithItsLinks() throws Exception {
        ListView list = openTab(R.id.btnNotice, R.id.lvNoticeList);
        // The first page holds exactly ten notices.
        waitUntil(() -> AppTestSupport.rows(list, NoticeListItem.class).size() == 10);
        assertEquals("Check the app for an update", AppTestSupport.rows(list, NoticeListItem.class).get(0).getTitle());
        // The footer loads the next page. That page brings one more notice, giving eleven, and the
        // footer then hides because nothing is left to load.
        center.findViewById(R.id.llFooter).performClick();
        waitUntil(() -> AppTestSupport.rows(list, NoticeListItem.class).size() == 11);
        assertEquals("Holiday schedule for the year end", AppTestSupport.rows(list, NoticeListItem.class).get(10).getTitle());
        assertEquals(View.GONE, center.findViewById(R.id.llFooter).getVisibility());

        // Position 1 is the second notice in the list.
        list.performItemClick(null, 1, 1);
        NoticeDetailActivity notice = (NoticeDetailActivity) startNext(center);
        waitUntil(() -> !text(notice, R.id.tvNoticeSubject).isEmpty());
        assertEquals("Packing options explained", text(notice, R.id.tvNoticeSubject));
        assertEquals("2026-10-19", text(notice, R.id.tvNoticeDate));
        WebView page = notice.findViewById(R.id.webView1);
        // The notice body reaches the web view through loadDataWithBaseURL, not through loadUrl.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Packing options explained.</p>"));
        String link = "https://www.parcel-portal.example/mobile/notice/110";
        // A true result means the web view does not follow the link itself. Instead the notice
        // screen starts an ACTION_VIEW intent for the same URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent view = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
    }

    @Test
    public void anInquiryAboutAnApplicationWithTwoPhotosIsSentAndListedFirst() throws Exception {
        // Only the tab switch matters here; the returned save button is not used.
        openTab(R.id.btnInquiry, R.id.btnSave);
        center.findViewById(R.id.btnSearchGroup).performClick();
        // The picker was asked for with startActivityForResult, so it is built from that same
        // intent.
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(GroupNumberActivity.class, pick).setup().get();
        ListView numbers = picker.findViewById(R.id.lvGroupNumberList);
        waitUntil(() -> !AppTestSupport.rows(numbers, GroupNumberItem.class).isEmpty());
        List<String> listed = new ArrayList<>();
        for (GroupNumberItem item : AppTestSupport.rows(numbers, GroupNumberItem.class)) {
            listed.add(item.getEdi_grp_sno());
        }
        // The list is expected in this exact order, so the positions used below point at known
        // numbers.
        assertEquals(List.of("EX26120101", "EX26120102", "EX26120103", "EX26120104", "EX26120105", "EX26120106",
                "EX26120107", "EX26111508", "EX26120110"), listed);
        // A ListView's children are only its visible rows. After scrolling and idling, row 2 is
        // child (2 - first visible position). For example, if the first visible row is 0, this is
        // child 2; if it is 2, this is child 0.
        numbers.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        numbers.getChildAt(2 - numbers.getFirstVisiblePosition()).findViewById(R.id.button).performClick();
        // Confirms the choice. The picker's result code and intent are then passed back against
        // the original pick request.
        picker.findViewById(R.id.btnRight).performClick();
        shadowOf(center).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("EX26120103", ((EditText) center.findViewById(R.id.etGroupNumber)).getText().toString());

        byte[] camera = png(0xCC3322);
        // In the photo dialog, item 0 starts the camera.
        center.findViewById(R.id.ivPhoto1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The content resolver returns the PNG bytes for the EXTRA_OUTPUT URI, as if the camera
        // had written its photo there.
        shadowOf(center.getContentResolver()).registerInputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(camera));
        // The data intent is null because the capture's photo sits at EXTRA_OUTPUT, not in the
        // result.
        shadowOf(center).receiveResult(capture, Activity.RESULT_OK, null);

        byte[] gallery = png(0x2244CC);
        File picked = File.createTempFile("gallery", ".png");
        Files.write(picked.toPath(), gallery);
        center.findViewById(R.id.ivPhoto2).performClick();
        // In the photo dialog, item 1 starts a gallery pick. Its result carries the chosen file's
        // URI as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pickImage = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickImage.getAction());
        shadowOf(center).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ((Spinner) center.findViewById(R.id.spnInquiryType)).setSelection(6);
        ((EditText) center.findViewById(R.id.etTitle)).setText("Two parcels in one box");
        ((EditText) center.findViewById(R.id.etContent)).setText("Please ship these two parcels together.");
        // After a successful save the center switches to the inquiry list. That list does not
        // exist until then, which is why the wait below checks it for null first.
        center.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> center.findViewById(R.id.lvInquiryList) != null
                && !AppTestSupport.rows(center.findViewById(R.id.lvInquiryList), ContactViewItem.class).isEmpty());
        List<ContactViewItem> shown = AppTestSupport.rows(center.findViewById(R.id.lvInquiryList), ContactViewItem.class);
        // The new inquiry is listed first, with reply_gb "N". The two rows are hong's one seeded
        // inquiry plus this new one.
        assertEquals("Two parcels in one box", shown.get(0).getTitle());
        assertEquals("N", shown.get(0).getReply_gb());
        assertEquals(2, shown.size());

        // New inquiries are appended, so the last entry in the store is the one just sent.
        JSONArray inquiries = standIn.store().data.getJSONArray("inquiries");
        JSONObject sent = inquiries.getJSONObject(inquiries.length() - 1);
        assertEquals("hong", sent.getString("memId"));
        assertEquals("EX26120103", sent.getString("edi_grp_sno"));
        // Spinner position 6, set above, goes out as ctgr_sno "27".
        assertEquals("27", sent.getString("ctgr_sno"));
        JSONArray photos = sent.getJSONArray("photos");
        assertEquals(2, photos.length());
        // The photos keep slot order, photo 1 then photo 2. Each decodes back to exactly the bytes
        // that were supplied, so neither file is re-encoded before it is sent.
        assertArrayEquals(camera, Base64.getDecoder().decode(photos.getJSONObject(0).getString("data")));
        assertArrayEquals(gallery, Base64.getDecoder().decode(photos.getJSONObject(1).getString("data")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSeededInquiryShowsItsAnswerAndOpensItsImage() throws Exception {
        // hong's own inquiries tab.
        ListView mine = openTab(R.id.btnShowInquiry, R.id.lvInquiryList);
        waitUntil(() -> !AppTestSupport.rows(mine, ContactViewItem.class).isEmpty());
        // Exactly one inquiry is seeded for hong; the sending test's count of two builds on this.
        assertEquals(1, AppTestSupport.rows(mine, ContactViewItem.class).size());
        mine.performItemClick(null, 0, 0);
        ShowDetailInquiryActivity detail = (ShowDetailInquiryActivity) startNext(center);
        LinearLayout answers = detail.findViewById(R.id.llAnswerInfo);
        // Each answer is added as one child row of this layout, so a count of one means the single
        // answer has loaded.
        waitUntil(() -> answers.getChildCount() == 1);
        assertEquals("My parcel has not arrived at the center", text(detail, R.id.tvQuestionSubject));
        assertEquals("EX26120102", text(detail, R.id.tvGroupNumber));
        assertEquals("We found your parcel on the shelf for unmatched parcels and received it today.",
                ((TextView) answers.getChildAt(0).findViewById(R.id.tvAnswerText)).getText().toString());

        // The attachment opens the ImageDialog activity. Native graphics mode makes decoded
        // bitmaps hold real pixels, so the check that pixel (0,0) is red can pass.
        detail.findViewById(R.id.tvAttachImg).performClick();
        ImageDialog image = (ImageDialog) startNext(detail);
        ImageView shown = image.findViewById(R.id.ivDialog);
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void anInquiryWithoutTextIsStoppedAndNothingIsSent() throws Exception {
        openTab(R.id.btnInquiry, R.id.btnSave);
        // The count of stored inquiries before saving, compared again after the refused save.
        int before = standIn.store().data.getJSONArray("inquiries").length();
        ((EditText) center.findViewById(R.id.etTitle)).setText("A question");
        ((EditText) center.findViewById(R.id.etContent)).setText("   ");
        // The content holds only spaces, which the screen treats as no content.
        center.findViewById(R.id.btnSave).performClick();
        // The condition never holds, so settle ends only at its limit of 1000. This gives any
        // request that was wrongly started time to reach the store.
        AppTestSupport.settle(() -> false, 1000);
        assertEquals(center.getString(R.string.input_inquiry_content), ShadowToast.getTextOfLatestToast());
        // An unchanged count shows that no inquiry was sent.
        assertEquals(before, standIn.store().data.getJSONArray("inquiries").length());
    }

    @Test
    public void theKoreaCallButtonBeforeTheLocalTimeArrivesShowsOutsideHours() throws Exception {
        // The permission is granted so that only the office-hours check decides the outcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((TextView) center.findViewById(R.id.tvKRLocalTime)).setText("");
        // Whatever the real Seoul time, an empty local-time text leads to the not-office-hour
        // toast.
        center.findViewById(R.id.ivKRCall).performClick();
        assertEquals(center.getString(R.string.not_office_hour), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsDroppedWithoutACrash() throws Exception {
        // A second center is built from the same intent. Its controller is kept so the test can
        // recreate it.
        ActivityController<CustomerCenterActivity> screen =
                Robolectric.buildActivity(CustomerCenterActivity.class, center.getIntent()).setup();
        screen.get().findViewById(R.id.btnInquiry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.ivPhoto1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera was asked for on the first instance, before recreation.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());

        // recreate destroys this instance and builds a new one. The camera's result then arrives
        // at an instance that never asked for it, with request code 1001.
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(1001, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching this check with the screen's views still present shows that the late result was
        // dropped without throwing.
        assertTrue(screen.get().findViewById(R.id.ivKRCall) != null);
    }
}
