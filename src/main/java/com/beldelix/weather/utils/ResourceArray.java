/*
 * Two parallel 32-entry tables indexed by a numeric weather condition code: tq_res gives the
 * drawable for the widget icon and tq_str the condition label. Several codes share a drawable,
 * e.g. entries 4 and 5 both use t105, and entries 10 to 12 all use t111.
 */
package com.beldelix.weather.utils;

import com.beldelix.weather.R;

public class ResourceArray {
	public int[] tq_res = {R.drawable.t101, R.drawable.t102, R.drawable.t103, R.drawable.t104, R.drawable.t105,
            R.drawable.t105, R.drawable.t107, R.drawable.t108, R.drawable.t109, R.drawable.t110,
            R.drawable.t111, R.drawable.t111, R.drawable.t111, R.drawable.t114, R.drawable.t115,
            R.drawable.t116, R.drawable.t117, R.drawable.t117, R.drawable.t119, R.drawable.t120,
            R.drawable.t121, R.drawable.t108, R.drawable.t111,R.drawable.t110, R.drawable.t110,
            R.drawable.t115, R.drawable.t116, R.drawable.t117, R.drawable.t129,R.drawable.t130,
            R.drawable.t130, R.drawable.t121
        };
	public String[] tq_str = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪","小雨", "中雨", "大雨", "暴雨",  "大暴雨", "特大暴雨",
			                  "阵雪", "小雪", "中雪", "大雪", "暴雪","雾", "冻雨",  "沙尘暴","小雨-中雨",  "中雨-大雨", "大雨-暴雨", "暴雨-大暴雨", 
			                  "大暴雨-特大暴雨", "小雪-中雪","中雪-大雪","大雪-暴雪","浮尘", "扬沙",  "强沙尘暴"};
}
