/*
 * Lists twelve centers and opens MyAddressDetailActivity for the one tapped. Each row's view id
 * maps to one of the codes 00001 to 00012, each used once, and the code is sent as the "center"
 * extra.
 */
package com.mibenia.ehanex.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.R;

public class MyAddressFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		
		View view = inflater.inflate(R.layout.fragment_address, container, false);
		
		// Each of these twelve views is matched by a case in onClick. A view registered here
		// without a case would do nothing when tapped.
		view.findViewById(R.id.rlOr).setOnClickListener(this);
		view.findViewById(R.id.rlDe).setOnClickListener(this);
		view.findViewById(R.id.rlNj).setOnClickListener(this);
		view.findViewById(R.id.rlLa).setOnClickListener(this);
		view.findViewById(R.id.rlGe).setOnClickListener(this);
		view.findViewById(R.id.rlUk).setOnClickListener(this);
		view.findViewById(R.id.rlFr).setOnClickListener(this);
		view.findViewById(R.id.rlIt).setOnClickListener(this);
		view.findViewById(R.id.rlTk).setOnClickListener(this);
		view.findViewById(R.id.rlCh).setOnClickListener(this);
		view.findViewById(R.id.rlHk).setOnClickListener(this);
		view.findViewById(R.id.rlKp).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	@Override
	public void onClick(View v) {
		// The row order on screen does not follow the code order: for example, rlKp opens "00002"
		// and rlTk opens "00004".
		switch (v.getId()) {
		case R.id.rlLa:
			openCenterDetail("00001");
			break;
		case R.id.rlNj:
			openCenterDetail("00003");
			break;
		case R.id.rlKp:
			openCenterDetail("00002");
			break;
		case R.id.rlOr:
			openCenterDetail("00005");
			break;
		case R.id.rlTk:
			openCenterDetail("00004");
			break;
		case R.id.rlGe:
			openCenterDetail("00007");
			break;
		case R.id.rlDe:
			openCenterDetail("00009");
			break;
		case R.id.rlUk:
			openCenterDetail("00008");
			break;
		case R.id.rlFr:
			openCenterDetail("00010");
			break;
		case R.id.rlIt:
			openCenterDetail("00011");
			break;
		case R.id.rlHk://홍콩
			openCenterDetail("00006");
			break;
		case R.id.rlCh://중국
			openCenterDetail("00012");
			break;
		}
	}

	private void openCenterDetail(String centerCd){
		Intent intent = new Intent(getActivity(), MyAddressDetailActivity.class);
		// CLEAR_TOP clears any activities above an existing detail screen in the task, so opening
		// a center never stacks detail screens on top of each other.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The key must match the getStringExtra("center") reads in MyAddressDetailActivity, or the
		// detail screen gets a null code.
		intent.putExtra("center", centerCd);
		startActivity(intent);	
	}
}
