package me.dome22.lambda.api.selection;

/**
 * An integer block coordinate that the animations use both as list elements and as sort keys.
 */
public record BlockPos(int x, int y, int z) {}
