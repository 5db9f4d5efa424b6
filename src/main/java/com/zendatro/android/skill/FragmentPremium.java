/*
 * Loads the user's profile and lists its skills for selection, then turns a buy tap into a
 * two-step payment request that ends in an external viewer. loadData runs when the view is created
 * and again in every onResume, and each run replaces the adapter with a new one built from
 * profile.skills. The buy button reads the selected IDs from the adapter and orders them. It then
 * passes the order's request-pay URL to requestPay, which opens the returned payment URL with
 * ACTION_VIEW. The Loading dialog stays up across both requests and is dismissed in whichever
 * callback ends the chain.
 */
package com.zendatro.android.skill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendatro.android.skill.Adapters.AdapterListPremium;
import com.zendatro.android.skill.Classes.Loading;
import com.zendatro.android.skill.CustomView.PersianButton;
import com.zendatro.android.skill.CustomView.PersianTextview;
import com.zendatro.android.skill.entities.OrderSkillEntity;
import com.zendatro.android.skill.entities.RequestPayEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.rest.IRemoteCallback;
import com.zendatro.android.skill.rest.RemoteInteractor;

public class FragmentPremium extends BaseFragment {

    View view;
    ListView listView;
    /**
     * Assigned only in the profile success callback, and onBuy reads the selection from it.
     */
    public AdapterListPremium adapterListPremium;
    PersianButton btnBuy;
    UserDetailEntity userEntity;
    PersianTextview noItem;
    ProgressBar prg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_premium, container, false);
        listView = (ListView) view.findViewById(R.id.list_premium);
        prg = (ProgressBar) view.findViewById(R.id.prg);
        noItem = (PersianTextview) view.findViewById(R.id.no_item);
        btnBuy = (PersianButton) view.findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(onBuy);
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile each time the fragment resumes, including when the user comes back
        // after requestPay has opened the payment page.
        loadData();
    }

    private void loadData() {
        prg.setVisibility(View.VISIBLE);
        // Hides the list during the request, and both callbacks show it again.
        listView.setVisibility(View.GONE);
        RemoteInteractor<UserDetailEntity> rem = new RemoteInteractor<>();
        rem.getUserProfile(new IRemoteCallback<UserDetailEntity>() {
            @Override
            public void onRemoteSuccess(UserDetailEntity profile) {
                prg.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                userEntity = new UserDetailEntity();
                userEntity = profile;
                // Builds a new adapter from profile.skills on every load, replacing the previous
                // adapter and whatever selection it held.
                adapterListPremium = new AdapterListPremium(getActivity(), R.layout.items_premium, profile.skills);
                listView.setAdapter(adapterListPremium);
                adapterListPremium.notifyDataSetChanged();
                // Only the null-or-empty skills case changes visibility further: it shows the
                // no-item text and hides the list again. Nothing in this method hides noItem after
                // it has been shown.
                if (profile.skills != null && profile.skills.size() != 0) {

                } else {
                    noItem.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }


            }


            @Override
            public void onRemoteFailure(String message, int code) {
                prg.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    View.OnClickListener onBuy = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selected IDs come back as one string. The empty case only shows a toast and
            // sends no request.
            String order_idString = adapterListPremium.getSelectedItemId();
            if (order_idString.equals("")) {
                Toast.makeText(activity, "حداقل یکی از اسکیل های خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
            } else {
                // Loading is shown here and dismissed only in the failure callback below or in
                // either callback of requestPay, so it covers both network calls.
                Loading.show(activity);
                RemoteInteractor<OrderSkillEntity> rem = new RemoteInteractor<>();
                rem.orderSkill(order_idString, new IRemoteCallback<OrderSkillEntity>() {
                    @Override
                    public void onRemoteSuccess(OrderSkillEntity orderSkillEntity) {
                        // Chains the second request using the request-pay URL carried in the order
                        // response.
                        requestPay(orderSkillEntity.data.order.url_request_pay);
                    }

                    @Override
                    public void onRemoteFailure(String message, int code) {
                        Loading.dismiss();
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Second step of the purchase. It asks the server for a payment at the given URL, then opens
     * the response's url_pay with ACTION_VIEW.
     */
    private void requestPay(String urlRequestPay) {
        RemoteInteractor<RequestPayEntity> rem = new RemoteInteractor<>();
        rem.requestPay(urlRequestPay, new IRemoteCallback<RequestPayEntity>() {
            @Override
            public void onRemoteSuccess(RequestPayEntity requestPayEntity) {
                Loading.dismiss();
                // Any exception thrown while building or starting the intent is caught and
                // ignored. One example is no installed app handling ACTION_VIEW for that URL.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(requestPayEntity.data.payment.url_pay));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void onRemoteFailure(String message, int code) {
                Loading.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
