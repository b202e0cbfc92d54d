/*
 * Stand-in for RtbAD of the real-time-bidding ad service client (com.allezo.rtb): one ad in an ad answer.
 * The project only passes it through IRTBRequest, OnAdListener and OnAdListener2 and reads no
 * member of it.
 */
package com.allezo.rtb;

public class RtbAD
{
}
