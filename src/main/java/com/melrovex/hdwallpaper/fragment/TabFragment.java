/*
 * Loads the photos of one category from the Firebase Realtime Database and shows them in a
 * two-column staggered grid, switching between a progress, a content and an empty layout.
 * getInstance stores the position and category in the arguments, onCreate reads them back, and
 * onCreateView inflates the layout and binds the views. onViewCreated starts the first load and
 * sets up pull-to-refresh to load again. Each load builds a new adapter, detaches any earlier
 * listener and attaches a live listener whose callbacks rebuild the shared list. The adapter is
 * handed this fragment and can call openImageUrl, which opens the image screen only when a
 * connection is available.
 */
package com.melrovex.hdwallpaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrovex.hdwallpaper.R;
import com.melrovex.hdwallpaper.activity.OpenImageActivity;
import com.melrovex.hdwallpaper.adapter.PhotoRvAdapter;
import com.melrovex.hdwallpaper.internet.InternetConnection;
import com.melrovex.hdwallpaper.model.PhotosFeild;
import com.melrovex.hdwallpaper.widgets.SpacesItemDecoration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class TabFragment extends Fragment {
    /**
     * Views.
     */
    private RecyclerView recyclerView;
    /**
     * Kept so that openImageUrl can get a context from the inflated layout.
     */
    private View view;
    private PhotoRvAdapter rcAdapter;
    private LinearLayout mainLayout, progressLayout, emptyLayout;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Firebase database reference.
     */
    private DatabaseReference databaseReference;
    /**
     * Kept together with valueEventListener so that a reload or onDestroyView detaches the same
     * listener that was attached.
     */
    private Query query;
    private ValueEventListener valueEventListener;

    /**
     * Dynamic parameters
     */
    int position;
    /**
     * Matched against each record's "tag" child to choose which records this tab shows.
     */
    private String category;

    /**
     * Dynamic class object.
     */
    ArrayList<PhotosFeild> PhotoFeildArrayList = new ArrayList<>();

    /**
     * Declaration of timeStamp
     */
    private Long timeStamp;

    /**
     * getInstance
     * @param pos - {@link Integer} - position
     * @param category - {@link String} - string name
     * @return - {@link Fragment}
     */
    public static Fragment getInstance(int pos, String category){
        // The argument keys "pos" and "category" must match the ones read in onCreate, and the
        // bundle is kept when the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putString("category", category);
        Fragment fragment = new TabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was built through getInstance.
        this.position = getArguments().getInt("pos");
        this.category = getArguments().getString("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_activity, container, false);
        findViewById(view);
        return view;
    }

    /**
     * findViewById
     *
     * @param view - {@link View}
     */
    private void findViewById(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        mainLayout = view.findViewById(R.id.main_layout);
        progressLayout = view.findViewById(R.id.progress_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress layout stays in front until the first database callback arrives.
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        allDataBaseList(position, category);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload starts after a 1000 ms delay. The refresh spinner is stopped as soon
                // as the reload begins, not when its data arrives.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // loadCategory clears the list too, so this clear is repeated and harmless.
                        PhotoFeildArrayList.clear();
                        allDataBaseList(position, category);
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * allDataBaseList
     *
     * @param pos - {@link Integer} - position of items.
     * @param category - {@link String} - key of category.
     */
    private void allDataBaseList(int pos, String category) {

        // The pos argument is not used here. Only the category decides what gets loaded.
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        loadCategory(category);

    }

    /**
     * loadCategory
     *
     * @param category - {@link String} - category of recycler items.
     */
    private void loadCategory(String category) {
        // A new adapter is made on every load, so the grid starts empty until the new callback
        // fills it.
        rcAdapter = new PhotoRvAdapter(getContext());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rcAdapter);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(1);
        // The count check adds the spacing decoration once only, so repeated refreshes do not
        // stack extra gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(spacesItemDecoration);
        }
        rcAdapter.setActivity(TabFragment.this);
        PhotoFeildArrayList.clear();
        // Detaches the previous listener first. Otherwise each refresh would leave another live
        // listener writing into the same list.
        if (query != null) {
            query.removeEventListener(valueEventListener);
        }
        databaseReference = FirebaseDatabase.getInstance().getReference("Nature_Image_Wallpaper");
        // The equalTo filter keeps only the children of "Nature_Image_Wallpaper" whose "tag"
        // equals the category.
        query = databaseReference.orderByChild("tag").equalTo(category);
        // addValueEventListener returns the listener it was given, which is stored for later
        // removal. The listener fires once with the current data and again after every change.
        valueEventListener = query.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each callback delivers the whole matching set, so the list is rebuilt from
                // scratch and no entries are duplicated.
                PhotoFeildArrayList.clear();
                for (DataSnapshot reviewSnapshot : dataSnapshot.getChildren()) {
                    final String tag = reviewSnapshot.child("tag").getValue().toString();
                    final String imageUrl = reviewSnapshot.child("imageUrl").getValue().toString();
                    final String thumbUrl = reviewSnapshot.child("thumbUrl").getValue().toString();
                    timeStamp = (Long) reviewSnapshot.child("TimeStamp").getValue();

                    PhotosFeild photosFeild = new PhotosFeild();
                    photosFeild.setTag(tag);
                    photosFeild.setPhotoUrl(imageUrl);
                    photosFeild.setThumbUrl(thumbUrl);
                    photosFeild.setTimeStamp(timeStamp);

                    // Inserting at index 0 reverses the snapshot order: children A, B, C end up in
                    // the list as C, B, A.
                    PhotoFeildArrayList.add(0,photosFeild);
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    rcAdapter.notifyDataSetChanged();
                }
                // The adapter gets the whole list only after the loop has read every child.
                rcAdapter.addAll(PhotoFeildArrayList);
                // No matching children leaves the list empty, which brings up the empty layout
                // instead of the grid.
                if (PhotoFeildArrayList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled query hides the spinner and shows the empty layout. The visibility
                // of mainLayout is left as it was.
                progressLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here keeps later database changes from reaching the views of a destroyed
        // layout.
        query.removeEventListener(valueEventListener);
    }

    /**
     * openImageUrl for click on image.
     *
     * @param url - {@link String} - it is an image url of every photos.
     */
    public void openImageUrl(String url) {

        // The image screen opens only when this check passes. Otherwise a short toast is shown.
        boolean internet = InternetConnection.checkConnection(view.getContext());
        if (internet) {

            Intent intent = new Intent(getContext(), OpenImageActivity.class);
            intent.putExtra("image", url);
            startActivity(intent);

        } else {

            Toast.makeText(getContext(),"Please Connect Internet", Toast.LENGTH_SHORT).show();
        }
    }
}
