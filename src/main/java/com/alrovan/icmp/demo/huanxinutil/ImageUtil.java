/*
 * Glide helpers that load a path or URL into an ImageView, bound either to a Fragment or to a
 * Context. Every variant turns animation off and uses DiskCacheStrategy.RESULT, which caches only
 * the final decoded and transformed image. Most variants first build an avatar from a name through
 * HuanxinUtil and load it back from its file path as the placeholder. The circle, rounded-corner
 * and blur variants add a transformation. Only the two loadImage methods check the view for null.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageUtil {

    /**
     * fragment加载
     * @param f
     * @param path
     * @param view
     */
    public static void loadImage(Fragment f, Object path, ImageView view , String nickName){
        if(view!=null){
            // The fragment supplies the context for generating the avatar, so call this only while
            // the fragment is attached; otherwise getContext() returns null.
            Glide.with(f).load(path).placeholder(Drawable.createFromPath(HuanxinUtil.get().generateAvatar(f.getContext(), nickName).getPath())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(view);
        }
    }

    /**
     * context加载
     * @param c
     * @param path
     * @param view
     */
    public static void loadImage(Context c, Object path, ImageView view , String nickName){
        if(view!=null){
            // Plain load with no placeholder and no transformation.
            Glide.with(c).load(path).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(view);
        }
    }



    /**
     * context先展示默认头像  再展示用户头像
     * @param c
     * @param path
     * @param view
     */
    public static void loadCircleImage(Context c, Object path, ImageView view, String name){
        // Drawable.createFromPath returns null when the generated file cannot be decoded, and in
        // that case nothing shows until the image loads.
        Drawable defaultImg = Drawable.createFromPath(HuanxinUtil.get().generateAvatar(c, name).getPath());
        Glide.with(c).load(path).placeholder(defaultImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new GlideCircleTransform(c)).into(view);
    }


    /**
     * fragment先展示默认头像  再展示用户头像
     * @param f
     * @param path
     * @param view
     */
    public static void loadCircleImage(Fragment f, Object path, ImageView view, String name){
        Drawable defaultImg = Drawable.createFromPath(HuanxinUtil.get().generateAvatar(f.getContext(), name).getPath());
        // The context for both the avatar and the transform comes from f.getContext(), which needs
        // the fragment to be attached.
        Glide.with(f).load(path).placeholder(defaultImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new GlideCircleTransform(f.getContext())).into(view);
    }



    /**
     * context加载  先展示默认头像  再展示圆角用户头像
     * @param c
     * @param path
     * @param view
     */
    public static void loadRoundConnerImage(Context c, Object path, ImageView view, String nickName){
        // Same pattern as loadCircleImage, but with GlideRoundCornerTransform applied to the
        // loaded image.
        Glide.with(c).load(path).placeholder(Drawable.createFromPath(HuanxinUtil.get().generateAvatar(c, nickName).getPath())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new GlideRoundCornerTransform(c)).into(view);
    }



    /**
     * fragment加载  先展示默认头像  再展示圆角用户头像
     * @param f
     * @param path
     * @param view
     */
    public static void loadRoundConnerImage(Fragment f, Object path, ImageView view, String nickName){
        Glide.with(f).load(path).placeholder(Drawable.createFromPath(HuanxinUtil.get().generateAvatar(f.getContext(), nickName).getPath())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).transform(new GlideRoundCornerTransform(f.getContext())).into(view);
    }

    /**
     * context加载   先展示默认头像  再展示高斯模糊图片
     * @param c
     * @param path
     * @param view
     */
    public static void loadBlurImage(Context c, Object path, ImageView view,String name){
        Drawable defaultImg = Drawable.createFromPath(HuanxinUtil.get().generateAvatar(c, name).getPath());
        // bitmapTransform applies a BlurTransformation with radius 10 to the loaded image in place
        // of any default transformation.
        Glide.with(c).load(path).placeholder(defaultImg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).bitmapTransform(new BlurTransformation(c, 10)).into(view);
    }

}
