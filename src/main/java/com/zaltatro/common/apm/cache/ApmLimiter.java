/*
 * Process-wide singleton that counts distinct identifications per type and compares that count
 * with a per-type maximum set through setMaxNumber. Callers add identifications and ask
 * isLimitReached; nothing here removes entries, so counts only grow.
 */
package com.zaltatro.common.apm.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 检测每个类型的 时长/业务数据埋点数量的 控制器
 */
public class ApmLimiter {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    static volatile ApmLimiter INSTANCE;
    Map<String,Integer> maxNumbers=new HashMap<>();
    Map<String,Set<String>> identifications=new HashMap<>();

    // 私有构造函数，防止外部实例化
    private ApmLimiter() {}

    public static ApmLimiter getInstance() {
        if (INSTANCE == null) {
            synchronized (ApmLimiter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApmLimiter();
                }
            }
        }
        return INSTANCE;
    }

    /** 根据 type 获取上报阈值 */
    private int getMaxNumber(String type){
        // A type with no maximum set gets 0, so isLimitReached is true for it even before any
        // identification is added.
        Integer number = maxNumbers.get(type);
        if (number==null){
            return 0;
        }
        return number;
    }

    /**
     * Creates and stores an empty set on first use, so it never returns null.
     */
    private Set<String> getIdentificationSet( String type){
        Set<String> set = identifications.get(type);
        if(set==null){
            set=new HashSet<>();
            identifications.put(type,set);
        }
        return set;
    }
    /** 根据 type 获取当前已有数量*/
    private synchronized int getIdentificationCount( String type){
        Set<String> set = getIdentificationSet(type);
        if(set==null){
            return 0;
        }
        return set.size();
    }

    /** 是否达到上报阈值 **/
    public synchronized boolean isLimitReached(String type){

        int max = getMaxNumber(type);
        int num = getIdentificationCount(type);
        // With a maximum of 3 and identifications a, b, c this gives 3 >= 3, true; adding "a"
        // again leaves the set at 3.
        return num>=max;
    }

    /** 添加到identifications列表中**/
    public synchronized void addIdentification(String type,String identification){
        Set<String> identificationSet = getIdentificationSet( type);
        identificationSet.add(identification);
    }

    /** 设置类型对应的 maxNumber**/
    public synchronized void setMaxNumber(String type,int maxNumber){
       maxNumbers.put(type,maxNumber);
    }
}
