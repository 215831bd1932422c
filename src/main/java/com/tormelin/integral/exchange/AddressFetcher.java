package com.tormelin.integral.exchange;

public class AddressFetcher {
}
