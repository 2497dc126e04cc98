/*
 * Shows course notes in a ListView as rows of title, time and content, taken from a list that
 * update replaces.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.CourseNote;
import cc.mstudy.mspfm.utils.AdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseNoteAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseNote> mDateSourse;

	public CourseNoteAdapter(Context context) {
		this.mContext = context;
		this.mDateSourse = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return mDateSourse == null ? 0 : mDateSourse.size();
	}

	@Override
	public Object getItem(int position) {
		return mDateSourse == null ? null : mDateSourse.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused, and all three text fields are overwritten below, so no
		// previous note's text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.course_note_list_item_layout, parent, false);
		}
		CourseNote note = mDateSourse.get(position);
		TextView titleView = (TextView) AdapterUtils.get(convertView,
				R.id.note_title);
		titleView.setText(note.getTitle());
		TextView timeView = (TextView) AdapterUtils.get(convertView,
				R.id.note_time);
		timeView.setText(note.getTime());
		TextView contentView = (TextView) AdapterUtils.get(convertView,
				R.id.note_content);
		contentView.setText(note.getContent());
		return convertView;
	}

	/**
	 * A null argument is ignored, while any non-null list, even an empty one, clears and refills
	 * the notes before notifying the view.
	 */
	public void update(List<CourseNote> courseNotes) {
		if (courseNotes != null) {
			mDateSourse.clear();
			mDateSourse.addAll(courseNotes);
			notifyDataSetChanged();
		}
	}

}
