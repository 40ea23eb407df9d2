/*
 * Loads the "newest" entries for a saved category and shows them as a staggered image grid. On
 * view creation it reads the category id from shared preferences and asks the connection detector
 * about connectivity. If a connection is reported, it posts a form request to the server's
 * action.php through its own Volley queue. The JSON array it gets back is parsed into Image
 * objects in a shared list, which a BaseAdapter then renders with Glide. Tapping a cell opens a
 * slideshow dialog fragment with the whole list and the tapped position, and the queue is stopped
 * when the view is destroyed.
 */
package com.ixnovia.motivationalquotes.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnovia.motivationalquotes.ConnectionDetector;
import com.ixnovia.motivationalquotes.GalleryAdapter;
import com.ixnovia.motivationalquotes.Image;
import com.ixnovia.motivationalquotes.MainActivity;
import com.ixnovia.motivationalquotes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Newest extends Fragment

{
    // flag for Internet connection status
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    StaggeredGridView grid;
    ImageAdapter imageAdapter;
    InterstitialAd mInterstitialAd;
    private ProgressDialog pDialog;
    private String TAG = MainActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    View v;

    private GalleryAdapter mAdapter;

    private ProgressBar progressBar;

    /**
     * Filled by the success callback of fetchImages, then read by the adapter and passed to the
     * slideshow. A new empty list is made for each created view.
     */
    private ArrayList<Image> images;
    private RequestQueue mRequestQueue;

    /**
     * Sent to the server as the "c_id" form parameter, and stays 0 when the preference was never
     * saved.
     */
    int c_id = 0;
    RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment, container, false);

        // Any exception from here on skips the rest of the setup, including the fetch, but the
        // inflated view is still returned.
        try {
            progressBar = v.findViewById(R.id.progressbar_loading);
            SharedPreferences getprf = getActivity().getSharedPreferences("motivational_category", Context.MODE_PRIVATE);
            c_id = getprf.getInt("c_id", 0);

            pDialog = new ProgressDialog(getActivity());

            images = new ArrayList<>();
            // Each view gets its own queue, which onDestroyView stops.
            mRequestQueue = Volley.newRequestQueue(getActivity());

            relativeLayout = v.findViewById(R.id.RelativeLayout1);

            grid = v.findViewById(R.id.grid);

            cd = new ConnectionDetector(getActivity());
            isInternetPresent = cd.isConnectingToInternet();
            // Only shows a toast when there is no connection. The connected case continues below.
            showSnack(isInternetPresent);
            if (isInternetPresent) {
                // Stays visible until the success or error callback of the request hides it.
                progressBar.setVisibility(View.VISIBLE);
                fetchImages();
            }
        } catch (Exception e) {

        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each created view starts its own request queue, so its dispatcher threads stop with it.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            Toast.makeText(getActivity(), "Sorry! Not connected to internet", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Volley delivers both callbacks on the main thread, so they can touch the progress bar and
     * grid directly. Either outcome hides the bar.
     */
    private void fetchImages() {
        try {
            StringRequest jsonReq = new StringRequest(Request.Method.POST, getResources().getString(R.string.baseurl) + "action.php",
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                // The body must be a top-level JSON array. Otherwise the
                                // JSONException is only printed, and the grid gets no adapter.
                                JSONArray images_arr = new JSONArray(response);
                                for (int i = 0; i < images_arr.length(); i++) {
                                    JSONObject dataobj = images_arr.getJSONObject(i);
                                    // Entries with an empty q_views are skipped, because
                                    // Integer.parseInt on an empty string throws
                                    // NumberFormatException. An entry whose other numeric fields
                                    // do not parse is skipped the same way.
                                    if (dataobj.get("q_views").toString().isEmpty())
                                        continue;
                                    Image image;
                                    try {
                                        // Argument order: q_id, u_id, c_id, tags, image url,
                                        // credit name, credit url, views, downloads, favorites,
                                        // shares. For example, "q_shares":"x" throws
                                        // NumberFormatException and skips only this entry. A
                                        // missing key makes get throw JSONException, which ends
                                        // the whole loop and leaves the grid without an adapter.
                                        image = new Image(Integer.parseInt(dataobj.get("q_id").toString()), Integer.parseInt(dataobj.get("u_id").toString()),
                                                Integer.parseInt(dataobj.get("c_id").toString()), dataobj.get("q_tags").toString(),
                                                dataobj.get("q_imageurl").toString(), dataobj.get("q_creditname").toString(),
                                                dataobj.get("q_crediturl").toString(), Integer.parseInt(dataobj.get("q_views").toString()),
                                                Integer.parseInt(dataobj.get("q_downloads").toString()), Integer.parseInt(dataobj.get("q_favorites").toString()),
                                                Integer.parseInt(dataobj.get("q_shares").toString()));
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    images.add(image);
                                }
                                // Created only after every entry is read, so the grid appears in
                                // one step with all the parsed images.
                                imageAdapter = new ImageAdapter(getActivity());
                                grid.setAdapter(imageAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The int is turned into form text, for example 3 becomes "3".
                    params.put("c_id", c_id + "");
                    params.put("action", "newest");
                    return params;
                }
            };
            mRequestQueue.add(jsonReq);
        } catch (Exception e) {
            // Covers failures while the request is being built, such as reading the base URL
            // resource, so the bar does not spin forever.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stored as each cell's tag so recycled cells skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView thumbnail;
        ProgressBar progressBar;
    }

    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        ImageAdapter(Context context) {
            try {
                mContext = context;
                // Uses the activity and not the context argument. Both are the same here because
                // the adapter is built with getActivity().
                inflater = LayoutInflater.from(getActivity());
            } catch (Exception e) {

            }
        }

        @Override
        public int getViewTypeCount() {
            // The type count must cover every value getItemViewType returns, which here is 0 to
            // getCount() - 1, and be at least 1, which an empty list needs.
            return Math.max(1, getCount());
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item. Callers index the images list directly instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Every position is its own view type, so a recycled convertView only comes back for the
         * same position. For example, 10 images give types 0 to 9.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
                    holder = new ViewHolder();
                    holder.progressBar = convertView.findViewById(R.id.progress);
                    holder.thumbnail = convertView.findViewById(R.id.thumbnail);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Alternating pixel heights give the staggered look: positions 0 and 2 get 500,
                // and positions 1 and 3 get 700. The height is set on every call because a
                // recycled cell keeps its old params.
                if (position % 2 == 0) {
                    holder.thumbnail.getLayoutParams().height = 500;
                } else {
                    holder.thumbnail.getLayoutParams().height = 700;
                }
                Image image = images.get(position);
                // Shows the placeholder first, then a half-size thumbnail, then the full image
                // with a cross-fade. Both original and resized data are cached on disk.
                Glide.with(mContext)
                        .load(image.getQ_imageurl())
                        .placeholder(R.drawable.loadingicon)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbnail);

                // The listener is replaced on every getView call so that it captures this call's
                // position.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Bundle bundle = new Bundle();
                            // The bundle carries the serialized list, the tapped index and the
                            // item's q_id as a string, for the slideshow to read.
                            bundle.putSerializable("images", images);
                            bundle.putInt("position", position);
                            bundle.putString("id", "" + images.get(position).getQ_id());
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.slide_up,
                                    R.anim.slide_down
                            );
                            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                            // The list is also assigned directly to the dialog's field, and that
                            // field's size decides whether the dialog opens. An empty list shows a
                            // retry toast instead.
                            newFragment.images = images;

                            if (newFragment.images.size() > 0) {
                                newFragment.setArguments(bundle);
                                newFragment.show(transaction, "slideshow");
                            } else {
                                Toast.makeText(getActivity(), "Try selecting the image again!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any failure while building or showing the dialog, such as a detached
                            // activity, ends in the same retry toast.
                            Toast.makeText(getActivity(), "Try selecting the image again!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return convertView;
            } catch (Exception e) {
                // Returning null on failure hands the grid no view for this position.
                return null;
            }
        }
    }
}
