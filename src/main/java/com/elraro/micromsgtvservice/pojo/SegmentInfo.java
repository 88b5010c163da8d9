package com.elraro.micromsgtvservice.pojo;

/**
 * One segment of a SegmentList: the same fields as Segment (missing from the first commit).
 */
public class SegmentInfo extends Segment {
}
