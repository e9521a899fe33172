/*
 * Geometry helpers for the polygon: stepping from one vertex to the next by length, scale and
 * heading, point-to-point and point-to-segment distance for hit testing, and the average of the
 * lines' start points used for centring.
 */
package com.zalrivel.draw.widget;

import android.graphics.PointF;

import java.util.List;

public class LineUtils {

	public static PointF genToPoint(LineInfo data, PointF from, double angle, float scale) {
		// Angles are in degrees with screen y growing downward, so length 2, scale 50 and angle 90
		// step about (0, 100), straight down.
		float x = (float) (data.getLength() * scale * Math.cos(Math.toRadians(angle)));
		float y = (float) (data.getLength() * scale * Math.sin(Math.toRadians(angle)));
		if (from != null) {
			x = from.x + x;
			y = from.y + y;
		}
		return new PointF(x, y);
	}

	/**
	 * 两点之间的距离
	 */
	public static double distancePoint2Point(PointF from, PointF to) {
		return lineSpace(from.x, from.y, to.x, to.y);
	}

	/**
	 * 点到直线的最短距离的判断 点（x0,y0） 到由两点组成的线段（x1,y1） ,( x2,y2 ) 的距离
	 */
	public static double distancePoint2Line(PointF from, PointF to, PointF touch) {
		double space = 0;
		double a, b, c;
		a = lineSpace(from.x, from.y, to.x, to.y);// 线段的长度
		b = lineSpace(from.x, from.y, touch.x, touch.y);// (x1,y1)到点的距离
		c = lineSpace(to.x, to.y, touch.x, touch.y);// (x2,y2)到点的距离
		if (c + b == a) {// 点在线段上
			space = 0;
		} else if (a <= 0.000001) {// 不是线段，是一个点
			space = b;
		} else if (c * c >= a * a + b * b) {
			space = b;
		} else if (b * b >= a * a + c * c) {
			space = c;
		} else {
			// Otherwise the result is the triangle's height over the segment: touch (5,3) on that
			// same segment gives area 15 and distance 3.
			double p = (a + b + c) / 2;// 半周长
			double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
			space = 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）
		}
		return space;
	}

	/**
	 * 计算两点之间的距离
	 */
	private static double lineSpace(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * 计算中间点
	 */
	public static PointF calculateCenterPoint(List<LineInfo> points) {
		float x = 0, y = 0;
		final int count = points.size();
		for (int i = 0; i < count; i++) {
			PointF point = points.get(i).getFrom();
			x += point.x;
			y += point.y;
		}
		// An empty list divides float zero by zero and yields NaN.
		x /= count;
		y /= count;
		return new PointF(x, y);
	}
}
