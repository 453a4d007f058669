/*
 * Holds popup UI settings in a string-keyed map, with typed getters and setters that cast entries
 * to and from their stored types. The map is persisted by wrapping it in SerializableMap,
 * Java-serializing it, Base64-encoding the bytes and storing the text in PrefsStore under
 * "pref_popup_setting". loadSettings and refreshValues reverse this, and writeExternal and
 * readExternal use the same wrapper. init must run first, because loading, saving, setPackageName
 * and the layout lookups use the context or prefs it sets. findViewOfType, using codes from
 * parseViewType, locates a view in a layout by class and tag.
 */
package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class PopupConfig implements Externalizable{

	/**
	 * Null until init; the persistence and resource lookups below depend on it.
	 */
	private Context context = null;
	/**
	 * Package searched by the layout resource lookups; set only by setPackageName and not kept in
	 * values.
	 */
	private String strPackagename = "";
	/**
	 * Private "popupUI" preferences, opened by init and used only by setPackageName; transient, so
	 * not part of serialization.
	 */
	private transient SharedPreferences prefs = null;
	/**
	 * Backing store for every setting; loadSettings and readExternal replace this reference with
	 * the deserialized map.
	 */
	public HashMap<String, Object> values = new HashMap<String,Object>();

	/**
	 * Primitive int getters unbox the stored Integer, so they throw NullPointerException when the
	 * key was never set; the size getters are the exception and fall back to defaults.
	 */
	public int getTopTitleResId () { return (Integer)this.values.get("top_title_res_id"); }
	public String getTopTitleText () { return (String)this.values.get("top_title_text_data"); }
	public String getTopTextColor () { return (String)this.values.get("top_text_color"); }
	/**
	 * Falls back to 25 when no top text size has been stored.
	 */
	public int getTopTextSize () { 
		if (this.values.containsKey("top_text_size")) {	
			return (Integer)this.values.get("top_text_size"); 
		} else {
			return  25;
		}
	}
	public String getTopTitleType () {  return (String)this.values.get("top_title_type"); }
	
	public String getWebLinkUrl() { return (String)this.values.get("pref_web_link_url"); }
			
	/**
	 * Returns the array stored by the matching setter itself, not a copy.
	 */
	public String[] getRichButtonTagNames () { return (String[])this.values.get("xml_rich_button_tag_name"); }
	public String[] getRichButtonTypes () { return (String[])this.values.get("xml_rich_button_type"); }
	public String[] getTextButtonTagNames () { return (String[])this.values.get("xml_text_button_tag_name"); }
	public String[] getTextButtonTypes () { return (String[])this.values.get("xml_text_button_type"); }
	public Boolean getXmlAndDefaultFlag() { return (Boolean)this.values.get("xml_and_default_flag"); }

	/**
	 * Decodes the Base64 preference string and deserializes it into a SerializableMap. On an IO,
	 * class or cast failure the error is printed and the current values stay.
	 */
	public void loadSettings() {

		String str = new PrefsStore(context).getString("pref_popup_setting");
		byte[] data = android.util.Base64.decode(str, 0);
		
		ObjectInputStream ois = null;
		SerializableMap lSerializableMap = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			lSerializableMap = (SerializableMap) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException ce) {
			ce.printStackTrace();
		}
		// Missing or unreadable settings keep the values already held.
		if (lSerializableMap != null) {
			this.values = lSerializableMap.map;
		}
	}
	
	public void saveSettings(){		
		this.writeSettingsToPrefs();
	}

	public void writeSettingsToPrefs() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Wraps the map rather than writing it directly, matching the type loadSettings casts
			// to. An IOException while writing is logged at the catch below, and the stored
			// preference is left unchanged.
			oos.writeObject(new SerializableMap(this.values));
			oos.close();

			byte[] data = bos.toByteArray();
			// Flag 0 is Base64.DEFAULT, the same flag loadSettings decodes with, so the two
			// round-trip.
			String str = new String(android.util.Base64.encodeToString(data, 0));
			
			new PrefsStore(context).putString("pref_popup_setting", str);	
			
		} catch (IOException e) {
			ApmsLogger.error(e.getMessage());
		}
	}

	/**
	 * Must be called before anything that uses the context or prefs.
	 */
	public void init(Context context) {
	    this.context = context;
        prefs = context.getSharedPreferences("popupUI", Context.MODE_PRIVATE);
	}
	
	/*--------------------------------------------------------------------------------------------------------------------*/	
	public void setTopLayoutFlag(Boolean topLayoutFlag) { this.values.put("top_layout_flag", topLayoutFlag); }
	public Boolean getTopLayoutFlag() { return (Boolean)this.values.get("top_layout_flag"); }
	public int getTopBackgroundResId() { return (Integer) this.values.get("top_background_res_id"); }
	public String getTopBackgroundColor() { return (String) this.values.get("top_background_color"); }
	public int getBottomBackgroundResId() { return (Integer) this.values.get("bottom_Background_res_id"); }
	public String getBottomBackgroundColor () { return (String) this.values.get("bottom_Background_color"); }
	public Boolean getBottomBtnTextState() { return (Boolean)this.values.get("bottom_btn_text_state"); }
	public int getBottomRichBtnCount() { return (Integer)this.values.get("bottom_rich_btn_count"); }
	public int getBottomTextBtnCount() { return  (Integer)this.values.get("bottom_text_btn_count"); }
	public int getContentBackgroundResId() { return  (Integer)this.values.get("content_background_res_id"); }
	public String getContentBackgroundColor() { return (String) this.values.get("content_background_color"); }
	public String getReadList () { return (String) this.values.get("read_list"); }

	public int getLayoutTextResId() { return (Integer) this.values.get("layout_text_res_id"); }
	public int getLayoutRichResId() { return (Integer) this.values.get("layout_rich_res_id"); }

	public String getPopupBackgroundColor() { return (String) this.values.get("popup_background_color"); }
	public int getPopupBackgroundResId() { return (Integer) this.values.get("popup_background_res_id"); }

	public int[] getBottomBtnResIds () { return (int[]) this.values.get("bottom_btn_res_id"); }
	public String getBottomBtnTextColor() { return (String) this.values.get("bottom_btn_text_color"); }
	public String[] getBottomBtnTextNames () { return (String[]) this.values.get("bottom_btn_text_name"); }
	public String getContentTextColor () { return (String) this.values.get("content_text_color"); }
	/**
	 * Falls back to 15 when no content text size has been stored.
	 */
	public int getContentTextSize () { 
		if (this.values.containsKey("content_text_size")) {	
			return  (Integer)this.values.get("content_text_size"); 
		} else {
			return  15;
		}
	}
	public int getBottomBtnTextSize () { 
		if (this.values.containsKey("bottom_btn_text_size")) {	
			return  (Integer)this.values.get("bottom_btn_text_size"); 
		} else {
			return  15;
		}
	}
	/**
	 * Returns null when no text listeners were stored. Otherwise pos must lie within the stored
	 * array, or the indexing throws ArrayIndexOutOfBoundsException.
	 */
	public ClickListener getBottomBtnTextClickListener(int pos) {
		if (this.values.containsKey("bottom_btn_text_clickListener")) {	
			return ((ClickListener[])this.values.get("bottom_btn_text_clickListener"))[pos]; 
		} else {
			return  null;
		}
	}
	public ClickListener getBottomBtnRichClickListener(int pos) {
		if (this.values.containsKey("bottom_btn_rich_clickListener")) {	
			return ((ClickListener[])this.values.get("bottom_btn_rich_clickListener"))[pos]; 
		} else {
			return  null;
		}
	}
	
	public TouchListener getWebLinkRichTouchListener() {
		if (this.values.containsKey("web_link_rich_touchListener")) {	
			return (TouchListener)this.values.get("web_link_rich_touchListener"); 
		} else {
			return null;
		}
	}
	
	/*--------------------------------------------------------------------------------------------------------------------*/	
	public void setPackageName (String packageName) { 
		// Needs init first, since prefs is null before it. commit writes the name synchronously,
		// while strPackagename keeps it for getIdentifier.
		SharedPreferences.Editor editor = prefs.edit();
		strPackagename = packageName; 
		editor.putString("packagename", packageName);
		editor.commit();
	}

	public void setTopTitleText (String text) { this.values.put("top_title_text_data", text); }
	public void setTopTitleType (String titleType) {  this.values.put("top_title_type", titleType); }
	public void setWebLinkUrl ( String url ) { this.values.put("pref_web_link_url", url); }
	/**
	 * Concatenates StringUtil.toHex of red, green and blue in that order, with no prefix.
	 */
	public void setTopTextColor (int r, int g, int b) {
		String hex = "";
		hex += StringUtil.toHex(r);
		hex += StringUtil.toHex(g);
		hex += StringUtil.toHex(b);
			
		this.values.put("top_text_color", hex);
	}
	
	public void setBottomRichBtnCount(int bottomRichBtnCount) { this.values.put("bottom_rich_btn_count", bottomRichBtnCount); }
	public void setBottomTextBtnCount(int bottomTextBtnCount) { this.values.put("bottom_text_btn_count", bottomTextBtnCount); }
	public void setBottomBtnTextState(Boolean bottomBtnTextState) { this.values.put("bottom_btn_text_state",bottomBtnTextState); }	
	
	/**
	 * Alpha comes first, giving an alpha-red-green-blue string, unlike the text color setters.
	 */
	public void setPopupBackgroundColor(int r, int g, int b, int a) {
		String hex = "";
		hex += StringUtil.toHex(a);
		hex += StringUtil.toHex(r);
		hex += StringUtil.toHex(g);
		hex += StringUtil.toHex(b);
			
		this.values.put("popup_background_color", hex);
	}

	public void setLayoutTextResIdByName(String name) {
		// getIdentifier returns 0 when no layout of that name exists in the package, and 0 is
		// stored as is. Needs init and setPackageName first.
		int layoutTextResId = this.context.getResources().getIdentifier(name, "layout", this.strPackagename);
		this.values.put("layout_text_res_id", layoutTextResId);
	}

	public void setLayoutRichResIdByName(String name) {
		int layoutRichResId = this.context.getResources().getIdentifier(name, "layout", this.strPackagename);
		this.values.put("layout_rich_res_id", layoutRichResId);						
	}

	public void setContentTextColor(int r, int g, int b) {
		String hex = "";
		hex += StringUtil.toHex(r);
		hex += StringUtil.toHex(g);
		hex += StringUtil.toHex(b);
		this.values.put("content_text_color", hex);
	}

	public void setBottomBtnTextNames(String... name) {
		this.values.put("bottom_btn_text_name", name);
	}

	public void setXmlRichButtonTagNames(String... tag) {
		this.values.put("xml_rich_button_tag_name", tag);		
	}
	
	public void setXmlRichButtonTypes(String... type) {
		this.values.put("xml_rich_button_type", type);		
	}

	public void setXmlTextButtonTagNames(String... tag) {
		this.values.put("xml_text_button_tag_name", tag);
	}
	
	public void setXmlTextButtonTypes(String... type) {
		this.values.put("xml_text_button_type", type);		
	}

	public void setXmlAndDefaultFlag(Boolean flag) {
		this.values.put("xml_and_default_flag", flag);
	}

	/**
	 * Accepts any Object; getWebLinkRichTouchListener casts it to TouchListener and throws
	 * ClassCastException for any other type.
	 */
	public void setWebLinkRichTouchListener (Object obj) {
		this.values.put("web_link_rich_touchListener", obj);
	}

	//bottom_btn_rich_clickListener
	public void setBottomBtnRichClickListeners(ClickListener... clickListener) {
		this.values.put("bottom_btn_rich_clickListener", clickListener);
	}
	
	//bottom_btn_text_clickListener
	public void setBottomBtnTextClickListeners(ClickListener... clickListener) {
		this.values.put("bottom_btn_text_clickListener", clickListener);
	}
	//read_list
	public void setReadList(String readList) {
		this.values.put("read_list", readList);
	}
	
	/**
	 * Listener types extend Serializable so that stored implementations can be Java-serialized
	 * with the map.
	 */
	public interface TouchListener extends Serializable {
		void onWebLinkTouch();
	}
	
	public interface ClickListener extends Serializable {
		void onClick();
	}

	/**
	 * Reloads from preferences, then returns the live map, not a copy.
	 */
	public HashMap<String, Object> refreshValues() {
		this.loadSettings();

		return this.values;
	}

	public void setPopupActivity(Activity popupActivity) {
		this.values.put("popup_activity", popupActivity);		
	}
	
	public Activity getPopupActivity() {
			return (Activity) this.values.get("popup_activity");		
	}

	/**
	 * Only values is written, so init and setPackageName must be called again after readExternal.
	 * Because the class declares no constructor, it keeps the implicit public no-argument
	 * constructor that Externalizable needs.
	 */
	@Override public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(new SerializableMap(this.values));
	}

	@Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.values = ((SerializableMap) in.readObject()).map;
	}

	/**
	 * Scans the layout's views in breadth-first order and returns the first whose class matches
	 * viewType and whose tag string equals tag. Subclasses count: a tagged Button also matches
	 * code 1, since Button extends TextView, and an ImageButton matches code 5. Code 0 or any
	 * unlisted code never matches. E.g. a root LinearLayout with a TextView tagged "t" gives
	 * [root, text]; code 1 skips root, index becomes 1, and the text view is returned.
	 */
	public View findViewOfType(View v, int viewType, String tag) {

		int index = 0;
		Boolean isThatView = false;
		
		List<View> viewsToScan = collectViews(v);
		for (View view : viewsToScan) {
			switch (viewType) {
				case 1:
					if(view instanceof TextView) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 2:
					if(view instanceof LinearLayout ) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 3:
					if(view instanceof WebView) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 4:
					if(view instanceof ProgressBar) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 5:
					if(view instanceof ImageView ) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 6:
					if(view instanceof Button ) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 7:
					if(view instanceof ImageButton ) {	isThatView = this.matchesTag(view, tag); }
					break;
				case 8:
					if(view instanceof RelativeLayout ) {	isThatView = this.matchesTag(view, tag); }
					break;
				default:
					break;
			}			
			// isThatView only turns true on a match, so breaking here leaves index at the matching
			// view.
			if (isThatView == true) {
				break;
			}
			index++;
		}
		// null when no view matches, as the popup's callers expect
		return isThatView ? viewsToScan.get(index) : null;
	}

	/** 
	 *	Cada viewType como string es parseado en un valor int.
	 *	@param String viewType 
	 * 	@return int (valor usado para determinar que tipo de View se va a buscar dentro de layout).
	 */
	@SuppressLint("DefaultLocale")
	public int parseViewType(String viewType) { 
		// Comparison ignores case via toLowerCase. An empty string maps to 3, the WebView code,
		// and any other text leaves 0, which findViewOfType never matches. A null viewType throws
		// NullPointerException.
		int type = 0;

		ApmsLogger.error(viewType);

		if (viewType.toLowerCase().equals("textview")) { type = 1;
		} else if (viewType.toLowerCase().equals("linearlayout")) {	type = 2;
		} else if (viewType.toLowerCase().equals("")) { type = 3;
		} else if (viewType.toLowerCase().equals("progressbar")) { type = 4;
		} else if (viewType.toLowerCase().equals("imageview")) { type = 5;
		} else if (viewType.toLowerCase().equals("button")) { type = 6;
		} else if (viewType.toLowerCase().equals("imagebutton")) { type = 7;
		} else if (viewType.toLowerCase().equals("relativelayout")) { type = 8;
		}
		
		return type;
	}

	/**
	 * 	recolecta todas las View del layout.
	 * 	@param View view (contiene el layout raiz)
	 * 	@return List<View> lista con cada view encontrada en el layout.
	 **/ 
	private List<View> collectViews(View view) {
		// Breadth-first: the root comes first, then each group's children in child order before
		// any grandchildren. E.g. root(A(C), B) yields root, A, B, C.
		List<View> result = new ArrayList<View>();
	    	List<View> queue  = new ArrayList<View>();
	    	
	    	queue.add(view);
	    	
	    	while (!queue.isEmpty()) {
	        	// Removing index 0 makes the list act as a first-in, first-out queue.
	        	View v = queue.remove(0);
	        	result.add(v);
	        	
	        	if (!(v instanceof ViewGroup)) { continue; }
	        	  ViewGroup parent = (ViewGroup) v;
	        	  for (int index = 0, count = parent.getChildCount(); index < count ; index++) {
	            queue.add(parent.getChildAt(index));
	        	  }
	    	}
	
		return result;
	}
	/**
	 * Determina si el tag concuerda con el de la view dada como parametro.
	 * @param v
	 * @param tag
	 * @return true si el tag corresponde a la view dada en caso contrario false.
	 */
	private Boolean matchesTag(View view, String tag) {
		Boolean result = false;
		
		// Views without a tag never match; other tags are compared by their toString text.
		if (view.getTag() != null && view.getTag().toString().equals(tag)) {
			result = true;
		}
		
		return result;
	}



}
