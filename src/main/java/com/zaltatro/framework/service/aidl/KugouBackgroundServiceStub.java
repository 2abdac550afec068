package com.zaltatro.framework.service.aidl;

import com.zaltatro.framework.service.IKugouBackgroundService;

/**
 * The stub that KugouBackgroundService's binder extends.
 */
public abstract class KugouBackgroundServiceStub extends IKugouBackgroundService.Stub {
}
