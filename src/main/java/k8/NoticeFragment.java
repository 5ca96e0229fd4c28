/*
 * Shows the user's notices in a list whose view is the inflated RecyclerView itself. Each time the
 * tab resumes, it starts a NoticeListApi fetch with this fragment as listener, and a matching list
 * result replaces the adapter's items.
 */
package k8;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MyNoticeListDTO;
import com.dalveno.rtm.R;

import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import j8.NoticeListAdapter;
import l4.NoticeListApi;
import u9.ValidationUtils;

/** The notices tab: the user's notices, fetched each time the tab resumes; a row opens the notice. */
public class NoticeFragment extends Fragment implements ClaimResponseListener {

    private NoticeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, or this cast fails.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.activity_notice_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NoticeListAdapter(requireContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        new NoticeListApi(requireContext(), this).fetch();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // Results with other keys, non-list data such as errors, and results that arrive before a
        // view exists are ignored, leaving the current rows unchanged.
        if (result != null && ValidationUtils.isEqual(result.getKey(), NoticeListApi.REQUEST_KEY)
                && result.getData() instanceof List && adapter != null) {
            adapter.submitList((List<MyNoticeListDTO>) result.getData());
        }
    }
}
