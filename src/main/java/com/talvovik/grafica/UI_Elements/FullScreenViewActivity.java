/*
 * Shows a swipeable full-screen pager of images whose entries arrive in the launching intent as a
 * serialized list of Option objects, opening at the tapped position. onCreate reads the intent,
 * drops a leading "add_button" entry, builds an encrypted-image fetcher with a memory cache, and
 * gives the list to a FullScreenImageAdapter. The pause, resume and destroy callbacks are passed
 * on to both the adapter and the fetcher. viewPagerFakeSlide animates a short fake drag toward a
 * neighbouring page and then removes an entry from the adapter's list.
 */
package com.talvovik.grafica.UI_Elements;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import apps.util.Log;
import apps.util.Utils;

import com.talvovik.hidefile.ImageFetcher_Crypted_images;
import com.talvovik.hidefile.Option;
import com.talvovik.secretdiary.free.R;

import java.util.ArrayList;

import utility_bitmap.ImageCache;

public class FullScreenViewActivity extends AppCompatActivity {
    private FullScreenImageAdapter adapter;
    private Context context1;
    private long screenHight;
    Utils utils;
    public ViewPager viewPager;
    ArrayList<Option> optionlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_fullscreen_view);

        // From Lollipop on, the status bar is painted black; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set and FLAG_TRANSLUCENT_STATUS cleared, or setStatusBarColor has no visible
        // effect.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        context1 = this;
        viewPager = (ViewPager) findViewById(R.id.pager);



        utils = new Utils(this);
        // Element 1 of the returned pair is taken as the screen height; it is later cast to int
        // and passed to the fetcher as its image size.
        screenHight = utils.getScreenWidth_Height()[1];
        Intent i = getIntent();
        // Defaults to 0 when the extra is absent, so the pager then opens on the first page.
        int position = i.getIntExtra("position", 0);//default position
        String codice_nota = i.getStringExtra("codice_nota");
        final String nome_copertina = i.getStringExtra("nome_copertina");


        Bundle arg = i.getBundleExtra("BUNDLE");
        // When no bundle is passed, optionlist stays null and the adapter is built with a null
        // list.
        if(arg !=null)
            optionlist = (ArrayList<Option>) arg.getSerializable("optionList");
        if(optionlist !=null && optionlist.size()>0 )
        {
            //se la prima option è il pulsante add_button, ovvero quello di aggiunta nuove foto
            if(optionlist.get(0).getTipo().equals("add_button"))
            {
                // The list the caller passes can start with the add-photo button, which has no
                // image to show. Removing it shifts every index down by one, so position is
                // shifted too: with [add_button, A, B] and position 2 (B), the list becomes [A, B]
                // and position 1 still selects B.
                optionlist.remove(0);
                position = position -1; //display previous position
            }

        }


        // If the fetcher cannot be built, the exception is only logged and mImageFetcher stays
        // null. The later lifecycle calls wrap their fetcher use in try blocks, so the exception
        // they then get is caught and printed.
        try {

            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context1, IMAGE_CACHE_DIR);
            cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
            // The ImageFetcher takes care of loading images into our ImageView children asynchronously

            //highresolution images
            mImageFetcher = new ImageFetcher_Crypted_images(context1, (int)screenHight ,false,true);
            mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("eccezione fullScreen ");
        }


        try {
            adapter = new FullScreenImageAdapter(
                    context1, this, codice_nota, nome_copertina,optionlist);

            // The adapter's current position is set before the pager is attached and the first
            // item selected, and the listener below keeps it in step with every later page change.
            adapter.setCurrentPosition(position);
            viewPager.setAdapter(adapter);

            // displaying selected image first
            viewPager.setCurrentItem(position);

               viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                   @Override
                   public void onPageScrolled(int i, float v, int i1) {

                   }

                   @Override
                   public void onPageSelected(int position) {
                       adapter.setCurrentPosition(position);
                   }

                   @Override
                   public void onPageScrollStateChanged(int i) {

                   }
               });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("eccezione FullScreenViewActivity");
        }






    }
    /**
     * Runs in this order: the adapter is paused, the fetcher is told to stop pausing work and to
     * exit its tasks early, and then its cache is flushed. onResume turns the early-exit flag off
     * again.
     */
    protected void onPause()
    {
        super.onPause();
        adapter.onPause();
        try
        {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Closes the fetcher's cache after the adapter has been told of the destroy.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        adapter.onDestroy();
        try
        {
            mImageFetcher.closeCache();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
        try {
            mImageFetcher.setExitTasksEarly(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns null if building the fetcher in onCreate failed.
     */
    public ImageFetcher_Crypted_images getImageFetcher() {
        return mImageFetcher;
    }
    private ImageFetcher_Crypted_images mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "images";

    /**
     * ObjectAnimator drives this object through the "progress" property, which it reaches by the
     * getProgress and setProgress names. Each frame drags the pager by goal * progress pixels, and
     * only while a fake drag is active. Each call adds a relative offset, so with goal 10 a frame
     * at progress 0.5 moves the page a further 5 pixels.
     */
    class PagerHintMovement {

        float goal;
        float progress;

        PagerHintMovement(float goal){
            this.goal = goal;
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
            if(viewPager.isFakeDragging()){
                viewPager.fakeDragBy(goal * progress);
            }
        }
    }

    /**
     * Chooses the drag direction from the two positions: when currentposition >= position_end the
     * goal is -10, otherwise it is 10. Progress runs from -1 to 1 over 500 ms, so the page first
     * moves one way and then the other. The fake drag starts when the animation starts and ends
     * when it ends.
     */
    public void viewPagerFakeSlide(final int currentposition, final int position_end)
    {
        //anim should switch direction during execution
        ObjectAnimator anim ;
        if(currentposition >= position_end)
            anim = ObjectAnimator.ofFloat(new PagerHintMovement(-10f), "progress", -1f, 1f);
        else
            anim = ObjectAnimator.ofFloat(new PagerHintMovement(10f), "progress", -1f, 1f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                viewPager.beginFakeDrag();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                viewPager.endFakeDrag();
                //delete from adapter
                adapter.optionList.remove(currentposition); adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel, the pager jumps straight to position_end, and the entry is not
                // removed.
                viewPager.setCurrentItem(position_end);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onAnimationRepeat(Animator animator) {
                // Swaps between the accelerate and decelerate interpolators each time the
                // animation repeats.
                if(animator.getInterpolator() instanceof AccelerateInterpolator)
                    animator.setInterpolator(new DecelerateInterpolator());
                else
                    animator.setInterpolator(new AccelerateInterpolator());
            }

        });
        anim.start();
    }



}
