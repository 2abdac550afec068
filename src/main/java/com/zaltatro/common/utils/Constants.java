package com.zaltatro.common.utils;

public class Constants {
}
