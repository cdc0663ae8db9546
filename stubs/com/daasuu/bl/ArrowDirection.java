// Stand-in for com.daasuu.bl.ArrowDirection (BubbleLayout library): the side of the bubble the
// arrow sticks out of.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, TOP
}
