/*
 * Collects a 1:1 inquiry and sends it, with up to four photos, as one multipart request, then
 * reports the server's answer. The host wires it up through two listeners. The fragment calls
 * FileRequestListener to open the number search, the camera or the gallery, and calls SaveListener
 * after a successful save. The host feeds results back through setInquiryInfo, onCameraResult and
 * onFileResult, each photo result keyed by a slot index from 0 to 3. Photo bytes and names stay in
 * two parallel arrays until save() packs the filled slots into the request, and the WebCallback
 * methods drive the progress dialog.
 */
package com.mibenia.ehanex.customer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebMultipartMultiFiles;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 1:1 inquiry form: type (OrderUtil.serviceCodeNames), application number (picked in GroupNumberActivity), title, e-mail,
 * phone, text and up to four photos, sent as U010611 with the photos as file parts. The host
 * activity starts the camera, the gallery and the number picker and hands their results back.
 */
public class InquiryFragment extends Fragment implements View.OnClickListener, WebCallback {

    /**
     * Calls out to the host; each photo call carries the slot index that the host must pass back
     * to onCameraResult or onFileResult.
     */
    public interface FileRequestListener {
        void searchGroup(String reqNo);

        void launchCamera(Uri photoUri, int index);

        void pickGallery(int index);
    }

    /**
     * Called once the server accepts the inquiry; it must be set before a save answer arrives,
     * because onMessage calls it directly.
     */
    public interface SaveListener {
        void onSaved();
    }

    /**
     * Slot order: index i in photoNames and photoDatas belongs to the image view PHOTO_IDS[i].
     */
    private static final int[] PHOTO_IDS = {R.id.ivPhoto1, R.id.ivPhoto2, R.id.ivPhoto3, R.id.ivPhoto4};

    private FileRequestListener fileListener;
    private SaveListener saveListener;

    private View rootView;
    private Spinner typeSpinner;
    private EditText groupNumberInput;
    private EditText titleInput;
    private EditText emailInput;
    private EditText contentInput;
    private EditText phone1Input;
    private EditText phone2Input;
    private EditText phone3Input;
    private ProgressDialog progressDialog;

    /**
     * These start empty and stay so unless setInquiryInfo runs; save() sends them as they are.
     */
    private String boundGubun = "";
    private String reqStatusCd = "";
    /**
     * The camera's target file, kept because the capture result arrives later in onCameraResult; a
     * new camera choice replaces it, so one capture can be pending at a time.
     */
    private Uri cameraUri;
    /**
     * A null slot means no photo, and save() skips it.
     */
    private final String[] photoNames = new String[PHOTO_IDS.length];
    private final byte[][] photoDatas = new byte[PHOTO_IDS.length][];

    public void setFileListener(FileRequestListener listener) {
        fileListener = listener;
    }

    public void setSaveListener(SaveListener listener) {
        saveListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inquiry, container, false);
        PrefManager prefs = PrefManager.getInstance();

        typeSpinner = rootView.findViewById(R.id.spnInquiryType);
        // The spinner shows column 1 of each serviceCodeNames row, so position i maps back to row
        // i, whose column 0 save() sends as the type code.
        typeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                Utils.getColumn(OrderUtil.serviceCodeNames, 1)));
        groupNumberInput = rootView.findViewById(R.id.etGroupNumber);
        titleInput = rootView.findViewById(R.id.etTitle);
        emailInput = rootView.findViewById(R.id.etEmail);
        contentInput = rootView.findViewById(R.id.etContent);
        phone1Input = rootView.findViewById(R.id.etPhone1);
        phone2Input = rootView.findViewById(R.id.etPhone2);
        phone3Input = rootView.findViewById(R.id.etPhone3);

        // Contact fields start from the stored preferences and may be edited for this inquiry.
        emailInput.setText(prefs.getEmail(getActivity()));
        phone1Input.setText(prefs.getCphone1(getActivity()));
        phone2Input.setText(prefs.getCphone2(getActivity()));
        phone3Input.setText(prefs.getCphone3(getActivity()));

        rootView.findViewById(R.id.btnSearchGroup).setOnClickListener(this);
        rootView.findViewById(R.id.btnSave).setOnClickListener(this);
        for (int id : PHOTO_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // Built here so the WebCallback methods can show and dismiss it, so requests must start
        // only after the view exists.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.save_data));
        progressDialog.setCanceledOnTouchOutside(false);
        return rootView;
    }

    /** The application chosen in GroupNumberActivity. */
    public void setInquiryInfo(String ediGrpSno, String boundGubun, String reqStatusCd) {
        groupNumberInput.setText(ediGrpSno);
        this.boundGubun = boundGubun;
        this.reqStatusCd = reqStatusCd;
    }

    /**
     * Reads the photo from cameraUri, which was set when the camera was chosen for this same
     * index.
     */
    public void onCameraResult(int index) {
        setPhoto(index, cameraUri);
    }

    /**
     * A cancelled pick gives no data or no Uri and changes nothing.
     */
    public void onFileResult(Intent data, int index) {
        if (data != null && data.getData() != null) {
            setPhoto(index, data.getData());
        }
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks until read returns 0 or -1. It stores the
     * bytes and a name such as inquiry<timestamp>_2.jpg for slot 2, then shows a decoded preview.
     * Any IOException or RuntimeException along the way shows a toast.
     */
    private void setPhoto(int index, Uri uri) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            photoDatas[index] = out.toByteArray();
            photoNames[index] = "inquiry" + Utils.getTimeStamp() + "_" + index + ".jpg";
            ((ImageView) rootView.findViewById(PHOTO_IDS[index])).setImageBitmap(Utils.decodeBitmap(photoDatas[index]));
        } catch (IOException | RuntimeException e) {
            Utils.showToastShort(getActivity(), getString(R.string.error_img_load));
        }
    }

    private void choosePhotoSource(final int index) {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.search_type_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of search_type_array starts the camera, and any other item opens
                        // the gallery.
                        if (which == 0) {
                            File file = Utils.prepareImageFile(getActivity());
                            // The authority must match a FileProvider declared for this package,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            cameraUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", file);
                            fileListener.launchCamera(cameraUri, index);
                        } else {
                            fileListener.pickGallery(index);
                        }
                    }
                }).show();
    }

    /**
     * Title and content are required and are checked in that order, so an empty title is reported
     * first and nothing is sent.
     */
    private void save() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Utils.showToastShort(getActivity(), getString(R.string.input_inquiry_title));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Utils.showToastShort(getActivity(), getString(R.string.input_inquiry_content));
            return;
        }

        String json = RequestBuilder.buildInquiryRequest(getActivity(),
                OrderUtil.serviceCodeNames[typeSpinner.getSelectedItemPosition()][0],
                groupNumberInput.getText().toString().trim(), title,
                emailInput.getText().toString().trim(), content,
                phone1Input.getText().toString().trim(), phone2Input.getText().toString().trim(),
                phone3Input.getText().toString().trim(), boundGubun, reqStatusCd, "", "", "");

        ArrayList<String> fileNames = new ArrayList<String>();
        ArrayList<byte[]> fileDatas = new ArrayList<byte[]>();
        // Only filled slots go into the request, in slot order: photos in slots 1 and 3 become two
        // files, with slot 1's first.
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            if (photoDatas[i] != null) {
                fileNames.add(photoNames[i]);
                fileDatas.add(photoDatas[i]);
            }
        }
        // The request starts on construction; progress and the answer come back to this fragment's
        // WebCallback methods.
        new WebMultipartMultiFiles(getActivity(), json, fileNames, fileDatas, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSearchGroup) {
            // Hands the current number to the host, which opens the search and later calls
            // setInquiryInfo.
            fileListener.searchGroup(groupNumberInput.getText().toString().trim());
        } else if (id == R.id.btnSave) {
            save();
        } else {
            // Any other click comes from a photo view, and its position in PHOTO_IDS is the slot.
            for (int i = 0; i < PHOTO_IDS.length; i++) {
                if (PHOTO_IDS[i] == id) {
                    choosePhotoSource(i);
                }
            }
        }
    }

    @Override
    public void onRequestStart() {
        progressDialog.show();
    }

    @Override
    public void onRequestFail() {
        progressDialog.dismiss();
    }

    @Override
    public void onMessage(String response) {
        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            // The server's msg and onSaved follow only when showResultError returns true for the
            // code; a reply without code or msg ends in the JSON error toast.
            if (OrderUtil.showResultError(getActivity(), code)) {
                Utils.showToastShort(getActivity(), json.getString("msg"));
                saveListener.onSaved();
            }
        } catch (JSONException e) {
            Utils.showToastShort(getActivity(), getString(R.string.json_parse_exception));
        }
    }
}
