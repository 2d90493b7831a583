/*
 * Lets the user pick an existing contact group from a spinner or type a new one. The spinner holds
 * the groups plus one trailing new-group entry, and the edit box is visible only while that
 * trailing entry is selected. setGroupList rebuilds the adapter and resets the selection to 0.
 * SetSelectGroup moves the selection and prefills the box for unknown names. getGroupName reads
 * whichever source the current position points at.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择或新建联系人分组：下拉列表列出已有分组，最后一项“新建分组”时显示输入框，
 * 分组名取输入框里的文字。
 */
public class GroupNameView extends LinearLayout implements AdapterView.OnItemSelectedListener {

	private static final String NEW_GROUP = "新建分组…";

	private Spinner groupSpinner;
	private EditText groupEdit;
	/**
	 * Holds only the real groups, so index i here equals spinner position i. Position
	 * groups.size() is therefore always the new-group entry.
	 */
	private List<String> groups = new ArrayList<String>();

	public GroupNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.group_name_view, this, true);
		groupSpinner = (Spinner) findViewById(R.id.group_name_spinner);
		groupEdit = (EditText) findViewById(R.id.group_name_edit);
		groupSpinner.setOnItemSelectedListener(this);
		// An empty list leaves only the new-group entry at position 0, so the edit box shows until
		// a real list is supplied.
		setGroupList(new ArrayList<String>());
	}

	/**
	 * 设置可选的分组，列表后面自动加上“新建分组”一项。
	 */
	public void setGroupList(List<String> groupList) {
		// Copied so later changes to the caller's list cannot shift positions out of step with the
		// adapter.
		groups = new ArrayList<String>(groupList);
		List<String> items = new ArrayList<String>(groups);
		items.add(NEW_GROUP);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(adapter);
		groupSpinner.setSelection(0);
		// Syncs the edit box with position 0 right away instead of waiting for the selection
		// callback. With an empty list, position 0 is the new-group entry, so the box is shown.
		updateEditVisibility(0);
	}

	/**
	 * 选中某个分组；名字为空时保持当前选择，不在列表里时选“新建分组”并填入名字。
	 */
	public void SetSelectGroup(String groupName) {
		if (groupName == null || groupName.length() == 0) {
			return;
		}
		int index = groups.indexOf(groupName);
		// Unknown name: with groups [A, B], index becomes 2 (the new-group entry) and the name is
		// prefilled in the box.
		if (index < 0) {
			index = groups.size();
			groupEdit.setText(groupName);
		}
		groupSpinner.setSelection(index);
		updateEditVisibility(index);
	}

	/**
	 * 当前的分组名：已有分组的名字，或“新建分组”时输入的文字（去掉首尾空格）；不会返回 null。
	 */
	public String getGroupName() {
		int index = groupSpinner.getSelectedItemPosition();
		// Positions inside groups name an existing group. The trailing position, or -1 when
		// nothing is selected, falls through to the typed text.
		if (index >= 0 && index < groups.size()) {
			return groups.get(index);
		}
		return groupEdit.getText().toString().trim();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		groupSpinner.setEnabled(enabled);
		groupEdit.setEnabled(enabled);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateEditVisibility(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void updateEditVisibility(int position) {
		groupEdit.setVisibility(position == groups.size() ? View.VISIBLE : View.GONE);
	}
}
