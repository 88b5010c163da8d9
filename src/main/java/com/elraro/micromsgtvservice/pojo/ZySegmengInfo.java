package com.elraro.micromsgtvservice.pojo;

/**
 * One segment of a ZySegmentList: the same fields as Segment (missing from the first commit).
 */
public class ZySegmengInfo extends Segment {
}
