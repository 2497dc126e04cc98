/*
 * Feeds an expandable list with a course's sections as groups and each section's chapters as
 * children, all read from one list that update replaces wholesale. Group rows show a one-based
 * section number, the section name and an arrow matching the expand state. Child rows show a
 * "section.chapter" numbered name and a status label. A chapter's label, text colour and
 * selectability all come from its resource_status and the download DAO lookup. As a result, only
 * chapters with non-zero status that the DAO reports as downloaded can be selected.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.Chapter;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.sqlite.DBDaoFactory;
import cc.mstudy.mspfm.sqlite.DownloadInfoDao;
import cc.mstudy.mspfm.utils.AdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseChapterAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "CourseChapterAdapter";
	private Context mContext;
	private List<Section> sectionList;
	private int courseId;
	private DownloadInfoDao downloadInfoDao;

	public CourseChapterAdapter(Context context, int courseId) {
		this.mContext = context;
		this.courseId = courseId;
		this.sectionList = new ArrayList<>();
		// The DAO is fetched once per adapter and then queried on every child bind and every
		// selectability check.
		downloadInfoDao = DBDaoFactory.getDownloadInfoDao(context);
	}

	@Override
	public int getGroupCount() {
		return sectionList == null ? 0 : sectionList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A section whose chapter list is null counts as zero children, but groupPosition must
		// still be a valid index into sectionList.
		Section section = sectionList.get(groupPosition);
		List<Chapter> chapters = section.getChapter_list();
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sectionList == null ? null : sectionList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Section section = sectionList.get(groupPosition);
		List<Chapter> chapters = section.getChapter_list();
		return chapters == null ? null : chapters.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds answers false: the same id points at
		// a different section after update reorders or replaces the list.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled row is reused, and the arrow, name and number are all rewritten below, so no
		// content from a previous group survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.course_section_item_layout, parent, false);
		}
		ImageView ivArrow = (ImageView) AdapterUtils.get(convertView,
				R.id.arrow_img);
		if (isExpanded) {
			ivArrow.setImageResource(R.drawable.ic_close_up);
		} else {
			ivArrow.setImageResource(R.drawable.ic_pull_down);
		}
		Section section = sectionList.get(groupPosition);
		TextView sectionNameV = (TextView) AdapterUtils.get(convertView,
				R.id.title_id);
		sectionNameV.setText(section.getSection_name());

		TextView numtv = (TextView) AdapterUtils.get(convertView, R.id.num_text);
		// The shown number is one-based: group 0 displays "1".
		numtv.setText(String.valueOf(groupPosition + 1));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i(TAG, "getChildView");
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.course_chapter_item_layout, parent, false);
		}
		// This reads the chapter list without a null check, so it relies on the list asking only
		// for child positions below getChildrenCount, which is zero for a null list.
		Chapter chapter = sectionList.get(groupPosition)
				.getChapter_list().get(childPosition);
		TextView chapterNameV = (TextView) AdapterUtils.get(convertView,
				R.id.title_id);

		// Example: groupPosition 1 and childPosition 2 give "2.3 " followed by the chapter name.
		chapterNameV.setText((groupPosition + 1) + "." + (childPosition + 1)
				+ " " + chapter.getChapter_name());
		// The colour is reset to light grey on every bind so a recycled row that was darkened for
		// a downloaded chapter does not keep that colour; only the downloaded branch below darkens
		// it.
		chapterNameV.setTextColor(Color.parseColor("#ffcccccc"));
		TextView timeV = (TextView) AdapterUtils.get(convertView, R.id.time_id);
		timeV.setText("");
		// Status 0 shows the "in production" label; any other status is split by the DAO into the
		// downloaded and not-downloaded labels.
		if (chapter.getResource_status() != 0) {
			if (downloadInfoDao.checkIsDownload(chapter.getChapter_id())) {
				timeV.setText("已下载");
				chapterNameV.setTextColor(Color.parseColor("#ff333333"));
			} else {
				timeV.setText("未下载");
			}
		} else {
			timeV.setText("正在制作中");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		Chapter chapter = sectionList.get(groupPosition)
				.getChapter_list().get(childPosition);
		// This is the same condition that darkens the name in getChildView, and the short-circuit
		// skips the DAO query when the status is 0.
		return chapter.getResource_status() != 0
				&& downloadInfoDao.checkIsDownload(chapter.getChapter_id());
	}

	/**
	 * A null argument is ignored and the current sections stay. Otherwise the elements are copied
	 * into the adapter's own list, so later changes to the passed list itself are not seen, though
	 * the Section objects are shared.
	 */
	public void update(List<Section> sectionSourse) {
		if (sectionSourse != null) {
			sectionList.clear();
			sectionList.addAll(sectionSourse);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}
}
