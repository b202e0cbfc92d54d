/*
 * Stand-in for Response of the real-time-bidding ad service client (com.allezo.rtb): one response of the ad service.
 * The project only passes it through IRTBRequest, OnAdListener and OnAdListener2 and reads no
 * member of it.
 */
package com.allezo.rtb;

public class Response
{
}
