package com.zaltatro.framework.common.utils;

import android.view.MotionEvent;

/**
 * 仿照MotionEventCompat
 * 用来支持多点触摸等API
 *
 */

public class MotionEventCompat2
{
    public static boolean supportsPointerId;
    
	/**
	 * Checks once, at class load, whether MotionEvent has getPointerId(int). Pointer-index calls
	 * are used only if it does.
	 */
	static
    {
        try
        {
            MotionEvent.class.getMethod("getPointerId", new Class[] { Integer.TYPE });
            supportsPointerId = true;
        }
        catch (NoSuchMethodException e)
        {
            supportsPointerId = false;
        }
    }
    
    /**
     * 功能描述:最近发生移动事件的x坐标。如果返回历史值,这将不包括这些位置
     * @param event
     * @param index 索引值
     * @return float X坐标
     */
    public static float getX(MotionEvent event, int index)
    {
        // Without pointer support the index is ignored, and the single pointer's position is
        // returned.
        if (supportsPointerId)
            return PointerApi.getX(event, index);
        else
            return event.getX();
    }
    /**
     * 功能描述:最近发生移动事件的y坐标。如果返回历史值,这将不包括这些位置
     * @param event
     * @param index 索引值
     * @return float Y坐标
     */
    public static float getY(MotionEvent event, int index)
    {
        if (supportsPointerId)
            return PointerApi.getY(event, index);
        else
            return event.getY();
    }
    
    /**
     * 功能描述:获取指针的id
     * @param event
     * @param index 索引值
     * @return int
     */
    public static int getPointerId(MotionEvent event, int index)
    {
        // With only one pointer available, its id is always 0.
        if (supportsPointerId)
            return PointerApi.getPointerId(event, index);
        else
            return 0;
    }
    
    /**
     * 功能描述:查找指定指针id的索引
     * @param event
     * @param pointerId 指针id
     * @return int
     */
    public static int findPointerIndex(MotionEvent event, int pointerId)
    {
        if (supportsPointerId)
            return PointerApi.findPointerIndex(event, pointerId);
        // Without pointer support only id 0 maps to index 0. Any other id gives -1, the same
        // not-found value MotionEvent uses.
        return pointerId != 0 ? -1 : 0;
    }
    
	/**
     * 设备指针的子类
     *
     */
    private static class PointerApi
    {
    	/**
    	 * 功能描述:最近发生移动事件的x坐标。如果返回历史值,这将不包括这些位置
    	 * @param event
    	 * @param index 索引值
    	 * @return float
    	 */
        public static float getX(MotionEvent event, int index) {
        	// Index 0 or below reads the first pointer through getX(). Only positive indexes use
        	// getX(index).
        	return index > 0 ? event.getX(index) : event.getX();
        }
    	/**
    	 * 功能描述:最近发生移动事件的y坐标。如果返回历史值,这将不包括这些位置
    	 * @param event
    	 * @param index 索引值
    	 * @return float
    	 */
        public static float getY(MotionEvent event, int index) {
        	// Index 0 or below reads the first pointer through getY(). Only positive indexes use
        	// getY(index).
        	return index > 0 ? event.getY(index) : event.getY();
        }
        
        /**
         * 功能描述:获取指针的id
         * @param event
         * @param index 索引值
         * @return int
         */
        public static int getPointerId(MotionEvent event, int index) {
        	return event.getPointerId(index);
        }
        /**
         * 功能描述:查找指定指针id的索引
         * @param event
         * @param pointerId 指针id
         * @return int
         */
        public static int findPointerIndex(MotionEvent event, int pointerId) {
        	return event.findPointerIndex(pointerId);
        }
       
    }
}
