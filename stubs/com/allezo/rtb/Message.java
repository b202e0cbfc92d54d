/*
 * Stand-in for Message of the real-time-bidding ad service client (com.allezo.rtb): the request message handed back with an ad answer.
 * The project only passes it through IRTBRequest, OnAdListener and OnAdListener2 and reads no
 * member of it.
 */
package com.allezo.rtb;

public class Message
{
}
