package com.dravinex.gamesdk.utils;

import android.content.Context;

import com.dravinex.gamesdk.ZQGameSDK;

public class ResourceUtil {
    public static Object getResourceIdByName(Context mCtx, String className, String name) {
        String packageName;

        if(ZQGameSDK.getInstance().getZqGameSetting().getPackageName()!=null){
            packageName = ZQGameSDK.getInstance().getZqGameSetting().getPackageName();
        }else {
            packageName = mCtx.getPackageName();
        }
        Class r = null;
        Object id = 0;
        try {
            r = Class.forName(packageName + ".R");

            Class[] classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            // the field may hold an int id or an int[] (styleable)
            if (desireClass != null)
                id = desireClass.getField(name).get(desireClass);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     *
     * @param mCtx
     * @param name
     * @return the resource layout id of activity
     */
    public static int getLayout(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "layout", name);
    }

    public static int getId(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "id", name);
    }

    public static int getDrawable(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "drawable", name);
    }

    /**
     *
     * @param mCtx
     * @param name
     * @return the resource string id
     */
    public static int getString(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "string", name);
    }

    /**
     *
     * @param mCtx
     * @param name
     * @return the resource style id
     */
    public static int getStyle(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "style", name);
    }

    /**
     *
     * @param mCtx
     * @param name
     * @return the resource int[] id for custom view
     */
    public static int[] getStyleableArray(Context mCtx, String name) {
        return (int[]) getResourceIdByName(mCtx, "styleable", name);
    }

    /**
     *
     * @param mCtx
     * @param name 属性名
     * @return
     */
    public static int getStyleable(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "styleable", name);
    }

    /**
     *
     * @param mCtx
     * @param name 颜色资源名
     * @return
     */
    public static int getColorResource(Context mCtx, String name) {
        return (Integer) getResourceIdByName(mCtx, "color", name);
    }
}
