package com.elraro.micromsgtvservice.pojo;

/**
 * One segment of a ZySegmentList: the same fields as Segment.
 */
public class ZySegmengInfo extends Segment {
}
