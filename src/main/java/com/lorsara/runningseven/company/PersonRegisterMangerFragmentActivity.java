/*
 * Hosts the personal-registration screen and switches between two registration fragments inside
 * one container. onCreate sets the header, wires the back button and the two radio buttons, then
 * places a PersonRegisterFragment into the fragment_registe container as the first page. Each
 * radio click replaces that container's content with a newly built fragment, so anything entered
 * in one tab is not carried over when the user switches back.
 */
package com.lorsara.runningseven.company;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.fragment.PersonRegisterFragment;
import com.lorsara.runningseven.fragment.PersonRegisteroldFragment;
import com.lorsara.runningseven.util.ExitApplication;

public class PersonRegisterMangerFragmentActivity extends FragmentActivity implements View.OnClickListener {

	Button btn_header_right;
	RadioButton lg_rbtn_newregister, lg_rbtn_oldregister;
	TextView headerText;
	private ImageButton btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_fragmentactivity);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("资料登记");
		btn_header_right = (Button)findViewById(R.id.btn_header_right);
		// An empty string leaves the right-hand header button without a label on this screen.
		btn_header_right.setText("");
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		lg_rbtn_oldregister = (RadioButton)findViewById(R.id.lg_rbtn_oldregister);
		lg_rbtn_newregister = (RadioButton)findViewById(R.id.lg_rbtn_newregister);
		lg_rbtn_newregister.setOnClickListener(this);
		lg_rbtn_oldregister.setOnClickListener(this);
		// Uses add, not replace, because nothing sits in the container yet at creation; later
		// switches in onClick use replace so only one fragment occupies it.
		FragmentManager manager01 = getSupportFragmentManager();
		FragmentTransaction transaction01 = manager01.beginTransaction();
		PersonRegisterFragment registerFragment = new PersonRegisterFragment();
		transaction01.add(R.id.fragment_registe, registerFragment);
		transaction01.commit();
		ExitApplication.getInstance().addActivity(this);

	}

	@Override
	public void onClick(View v) {
		// A new transaction is started for every click, whichever view was tapped.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Any view id other than the two radio buttons falls to default, and the empty transaction
		// is still committed.
		switch (v.getId()) {
		case R.id.lg_rbtn_newregister:
			transaction.replace(R.id.fragment_registe, new PersonRegisterFragment());
			break;
		case R.id.lg_rbtn_oldregister:
			transaction.replace(R.id.fragment_registe, new PersonRegisteroldFragment());
			break;


		default:
			break;
		}
		transaction.commit();
		
	}
}
