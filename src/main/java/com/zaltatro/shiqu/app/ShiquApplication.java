package com.zaltatro.shiqu.app;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 全局应用入口
 */
public class ShiquApplication extends KGCommonApplication {
}
