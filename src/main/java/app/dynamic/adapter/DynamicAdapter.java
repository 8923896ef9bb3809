/*
 * RecyclerView adapter for the dynamics feed, where each LkDynamic's type picks both the layout
 * and the holder class. onCreateViewHolder maps types 1 to 5 to their own holders and every other
 * type to DynamicTravelHolder. onBindViewHolder then tells the holder's class apart with
 * instanceof and passes it the dynamic plus the shared action listener. The list is only reachable
 * through getDynamics, so callers change it there and notify the adapter themselves.
 */
package app.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;
import app.dynamic.holder.DynamicFollowHolder;
import app.dynamic.holder.DynamicMessageHolder;
import app.dynamic.holder.DynamicMultiUserHolder;
import app.dynamic.holder.DynamicTravelCardHolder;
import app.dynamic.holder.DynamicTravelHolder;
import app.dynamic.holder.DynamicTravelListHolder;
import app.listener.StringEventListener;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkUser;

import java.util.ArrayList;

public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<LkDynamic> dynamics = new ArrayList<>();
    /**
     * Handed to every holder on bind; it is still null if setActionListener has not been called
     * before the first bind.
     */
    private StringEventListener actionListener;

    public DynamicAdapter(Context context) {
        this.context = context;
    }

    //遍历用户列表找到对应用户
    private LkUser findUser(ArrayList<LkUser> users, String uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUid().equals(uid)) {
                return users.get(i);
            }
        }
        return null;
    }

    public ArrayList<LkDynamic> getDynamics() {
        return dynamics;
    }

    /**
     * 更新关注状态
     * @param operateType 需要更新的动态id
     * @param needUpdateUid 需要更新的用户id
     */
    public void updateFollowState(int operateType, String needUpdateUid, boolean followed) {
        for (int i = 0; i < dynamics.size(); i++) {
            if (dynamics.get(i).getId() == operateType) {
                LkUser finalUser = findUser(dynamics.get(i).getFromUsers(), needUpdateUid);
                if (finalUser != null) {
                    finalUser.setFollowed(followed);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public void setActionListener(StringEventListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The dynamic's type is the view type, so it picks the case in onCreateViewHolder.
        return dynamics.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LkDynamic dynamic = dynamics.get(position);
        // A null entry leaves the recycled holder showing whatever it bound last.
        if (dynamic == null) return;

        // Holders are tested in this order, and a holder matching none of these classes gets no
        // binding. The two travel holders get a fixed caption before bind.
        if (holder instanceof DynamicTravelCardHolder) {
            DynamicTravelCardHolder cardHolder = (DynamicTravelCardHolder) holder;
            cardHolder.setFromUsersText("\u4f60\u7684\u597d\u53cb\u53d1\u5e03\u4e86\u4e00\u7bc7\u65b0\u6e38\u8bb0");
            cardHolder.bind(dynamic, actionListener);
        } else if (holder instanceof DynamicTravelListHolder) {
            DynamicTravelListHolder cardHolder = (DynamicTravelListHolder) holder;
            cardHolder.setFromUsersText("\u4f60\u7684\u597d\u53cb\u5206\u4eab\u4e86\u4e00\u7bc7\u79c1\u5bc6\u6e38\u8bb0");
            cardHolder.bind(dynamic, actionListener);
        } else if (holder instanceof DynamicMultiUserHolder) {
            DynamicMultiUserHolder cardHolder = (DynamicMultiUserHolder) holder;
            cardHolder.bind(dynamic, actionListener);
        } else if (holder instanceof DynamicFollowHolder) {
            DynamicFollowHolder followHolder = (DynamicFollowHolder) holder;
            followHolder.bind(dynamic, actionListener);
        } else if (holder instanceof DynamicMessageHolder) {
            DynamicMessageHolder cardHolder = (DynamicMessageHolder) holder;
            cardHolder.bind(dynamic, actionListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params resolve, but the view is not attached (false)
        // because RecyclerView attaches it itself.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_1,
                        parent, false);
                return new DynamicTravelCardHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_2,
                        parent, false);
                return new DynamicMultiUserHolder(view);
            }
            case 3: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_3,
                        parent, false);
                return new DynamicTravelListHolder(view);
            }
            case 4: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_4,
                        parent, false);
                return new DynamicFollowHolder(view);
            }
            case 5: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_5,
                        parent, false);
                return new DynamicMessageHolder(view);
            }
            // Any other type reuses the type 2 layout but with DynamicTravelHolder.
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_type_2,
                        parent, false);
                return new DynamicTravelHolder(view);
            }
        }
    }

}
