package com.elraro.micromsgtvservice.pojo;

/**
 * One segment of a SegmentList: the same fields as Segment.
 */
public class SegmentInfo extends Segment {
}
