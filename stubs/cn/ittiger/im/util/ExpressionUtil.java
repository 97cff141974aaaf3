package cn.ittiger.im.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/** Stand-in for the ittiger IM library's ExpressionUtil: the names of the face pictures in assets/face/png. */
public class ExpressionUtil {

	public static List<String> initStaticFaces(Context context) {
		try {
			return new ArrayList<String>(Arrays.asList(context.getAssets().list("face/png")));
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}
}
