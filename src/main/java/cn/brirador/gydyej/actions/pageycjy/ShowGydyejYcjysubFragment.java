/*
 * Lists a fixed set of entries picked by the FLAG_IS_CHOICE_KJ argument and opens the details
 * activity for the entry the user taps. onViewCreated reads the flag and org id, builds the list
 * with getFunctionList and gives it to ShowGydyejFunctionAdapter. It then registers a click
 * listener that reads the same list by position. Because one list instance backs both the adapter
 * and the lookup, a tapped row's position always points at its entry.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.entry.ShowFunctionEntry;
import cn.brirador.gydyej.help.ShowGydyejFunctionAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowGydyejYcjysubFragment extends Fragment {

	private View progressView;
	/**
	 * Chooses both the entry set and the FLAG_CHOICE_TAG sent on click, so it must be read before
	 * getFunctionList runs.
	 */
	private boolean isKjpdTag = false;
	private ListView listView;
	private List<ShowFunctionEntry> list;
	private ShowGydyejFunctionAdapter adapter;
	/**
	 * Overwritten from the arguments; a missing key yields null.
	 */
	private String orgId = "9157";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_ycjy_sub_fragment, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isKjpdTag = getArguments().getBoolean("FLAG_IS_CHOICE_KJ", false);
		orgId = getArguments().getString("FLAG_CHOICE_ORG_ID");
		listView = (ListView) view.findViewById(R.id.listView);
		progressView = view.findViewById(R.id.show_progress_view);
		
		// The list is built synchronously between these two calls, so the progress view is hidden
		// again before the method returns and the list ends up visible.
		doShowLoadingProgress(true);
		list = getFunctionList(isKjpdTag);
		adapter = new ShowGydyejFunctionAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		doShowLoadingProgress(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Example: tapping row 0 with the flag true sends the first name, fun id "49" and
				// choice tag 3; with the flag false the tag is 4 and FLAG_CHOICE_IS_XXPD_TAG is
				// also set.
				Intent listIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
				listIntent.putExtra("FLAG_TITLE_NAME", list.get(position).getFunName());
				if(isKjpdTag){
					listIntent.putExtra("FLAG_CHOICE_TAG", 3);
				}else{
					listIntent.putExtra("FLAG_CHOICE_TAG", 4);
					listIntent.putExtra("FLAG_CHOICE_IS_XXPD_TAG", true);
				}
				listIntent.putExtra("FLAG_CHOICE_ORG_ID", orgId);
				listIntent.putExtra("FLAG_CHOICE_FUNID", list.get(position).getFunId());
				startActivity(listIntent);
			}
		});
	}
	
	/**
	 * Shows exactly one of the two views: the progress view while loading, otherwise the list.
	 */
	private void doShowLoadingProgress(boolean isShowing){
		if(isShowing){
			progressView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			progressView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True gives nine entries with ids "49" to "57", false gives four with ids "58", "60", "61"
	 * and "92"; each entry holds an icon, a name and the id that is sent as FLAG_CHOICE_FUNID.
	 */
	private List<ShowFunctionEntry> getFunctionList(boolean isKjpd){
		List<ShowFunctionEntry> list = new ArrayList<ShowFunctionEntry>();
		if(isKjpd){//课件频道
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_wldx,"网络党校","49"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_jcdj,"基层党建","50"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_fzjt,"发展讲坛","51"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_zcjt,"政策讲堂","52"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_fzjy,"法制教育","53"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_wsjk,"卫生健康","54"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_jsjnpx,"技术技能培训","55"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_yxkjzb,"优秀课件展播","56"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_kj_kzjyyy,"空中教育影院","57"));
		}else{//信息频道
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_xx_dyjyjmyg,"广元党员教育节目预告","58"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_xx_lmtjmyg,"流媒体节目预告","60"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_xx_sjb,"12371共产党员手机报","61"));
			list.add(new ShowFunctionEntry(R.drawable.gydyej_ycjy_xx_sjdx,"123712312手机短信","92"));
		}
		return list;
	}
	
}
