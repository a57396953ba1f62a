/*
 * Plays an embedded web video above a three-column grid of countries fetched from the server, and
 * a tapped country swaps in PastEventActivity for that country. onCreateView configures the
 * WebView, wires the toggle button to the host Dashboard's drawer and starts the country request,
 * whose callback installs the grid adapter. onPause and onResume pause and resume the WebView
 * along with the fragment. Navigation uses the static Dashboard.fragmentManager and the R.id.frame
 * container, so the fragment must be hosted by Dashboard.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.CountyListModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryActivity extends Fragment {

    RecyclerView recyclerView;
    private static final int RECOVERY_REQUEST = 1;
    WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_country, container, false);

        webview = view.findViewById(R.id.youtube_view);
        // Setting a WebViewClient keeps page loads inside this WebView instead of handing them to
        // an external browser.
        webview.setWebViewClient(new WebViewClient());

        // JavaScript and automatic window opening are turned on for the loaded page, and a
        // WebChromeClient is set below to receive its browser UI callbacks.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl("https://www.youtube.com/embed/vU_2uXpgCjA");

        recyclerView = view.findViewById(R.id.recyclerview_country);
        ImageView toggle = view.findViewById(R.id.toggle);

        // The cast means the host activity must be Dashboard, or a tap throws ClassCastException.
        toggle.setOnClickListener(view1 -> ((Dashboard) getActivity()).openDrawer());

        selectCountyList();
        return view;
    }


    /**
     * Shows a progress dialog and fetches the country list; both callbacks dismiss the dialog
     * first.
     */
    public void selectCountyList() {
        Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Call<CountyListModel> call = Apis.getAPIService().getCountyList();
        call.enqueue(new Callback<CountyListModel>() {
            @Override
            @SuppressLint("Assert")
            public void onResponse(Call<CountyListModel> call, Response<CountyListModel> response) {
                dialog.dismiss();
                if (getActivity() == null) return;
                CountyListModel model = response.body();
                if (model != null) {
                    // Only status "200" installs the grid. Any other status leaves the grid empty
                    // with no message, and a null body only logs the HTTP message.
                    if (model.getStatus().equals("200")) {
                        Log.d("response", "gh" + model.getMessage());
                        List<CountyListModel.Data> list = model.getData();
                        // The grid has three columns, so ten countries fill three full rows and
                        // put one item on a fourth.
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                        recyclerView.setLayoutManager(layoutManager);
                        CountryCustomAdapter adapter = new CountryCustomAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);

                    }
                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CountyListModel> call, Throwable t) {
                dialog.dismiss();

                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause is reached through reflection, and every lookup or invocation exception
        // is caught and ignored, so pausing never throws out of onPause.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webview, (Object[]) null);

        } catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
    }

    /**
     * Resumes the WebView paused in onPause, so the embedded video plays again when the fragment
     * is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
    }

    private class CountryCustomAdapter extends RecyclerView.Adapter<CountryCustomAdapter.MyViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<CountyListModel.Data> list;

        public CountryCustomAdapter(Context ctx, List<CountyListModel.Data> list) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = inflater.inflate(R.layout.cardview_country, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
            myViewHolder.countyname.setText(list.get(i).getTitle());
            // The flag URL is FLAG_IMAGE_URL followed by the item's image name, and repeat_grid_20
            // is shown if loading fails.
            Picasso.get().load(Apis.FLAG_IMAGE_URL + list.get(i).getImage())
                    .error(R.drawable.repeat_grid_20).into(myViewHolder.countyflag);

            // Each tap replaces the Dashboard frame with a new PastEventActivity. It passes the
            // country id as a string under "id" and adds the transaction to the back stack, so
            // Back returns to this grid.
            myViewHolder.itemView.setOnClickListener(v -> {
                Fragment fragment = new PastEventActivity();
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(list.get(i).getId()));
                FragmentTransaction transaction = Dashboard.fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment);
                // Arguments are attached before commit, while the fragment is not yet added, so
                // PastEventActivity can read "id" when it starts.
                fragment.setArguments(bundle);
                transaction.addToBackStack(null);
                transaction.commit();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView countyflag;
            private TextView countyname;

            public MyViewHolder(View itemView) {
                super(itemView);

                countyflag = itemView.findViewById(R.id.countyflag);
                countyname = itemView.findViewById(R.id.countyname);

            }
        }
    }
}
