/*
 * onCreateView asks ResumeActivity.load for data, passing this fragment's handler. The handler
 * keeps the list carried in msg.obj and wraps it in a ResumeActivity.ResumeAdapter. A tapped row
 * opens PersonInfoShowActivity with that row's uid.
 */
package com.lorsara.runningseven.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsara.runningseven.PersonInfoShowActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.ResumeActivity;
import com.lorsara.runningseven.bean.Resume;

import java.util.List;

/**
 * 浏览-求职：求职者简历列表
 */
public class CompanyResumeFragment extends Fragment {
	private ListView resumeList;
	private List<Resume> list;

	/**
	 * A Handler built without a looper argument runs handleMessage on the thread that constructed
	 * the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list = (List<Resume>) msg.obj;
			resumeList.setAdapter(new ResumeActivity.ResumeAdapter(getActivity(), list));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_resume_fragmrnt, container, false);
		resumeList = (ListView) view.findViewById(R.id.resume_list);
		resumeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), PersonInfoShowActivity.class);
				// list is the same list the adapter was built from, so position picks the tapped
				// row; rows exist only after the handler has set it.
				intent.putExtra("uid", list.get(position).getUid());
				startActivity(intent);
			}
		});
		ResumeActivity.load(null, handler);
		return view;
	}
}
