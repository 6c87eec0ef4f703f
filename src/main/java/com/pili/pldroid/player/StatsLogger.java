package com.pili.pldroid.player;

/**
 * Playback statistics filled from the engine's events. Each getter returns, as a long, what its
 * same-letter setter stored.
 */
public class StatsLogger {
    private String source, query, c, d;
    private long la, lb, lc, ld, le;
    private int f, g, h, i, j, k, l, m, n;

    public void setSource(String s) { source = s; }
    public void setQuery(String s) { query = s; }
    public void c(String s) { c = s; }
    public void d(String s) { d = s; }

    public void a(long v) { la = v; }
    public void b(long v) { lb = v; }
    public void c(long v) { lc = v; }
    public void d(long v) { ld = v; }
    public void e(long v) { le = v; }

    public void f(int v) { f = v; }
    public void g(int v) { g = v; }
    public void h(int v) { h = v; }
    public void i(int v) { i = v; }
    public void j(int v) { j = v; }
    public void k(int v) { k = v; }
    public void l(int v) { l = v; }
    public void m(int v) { m = v; }
    public void n(int v) { n = v; }

    public long a() { return la; }
    public long b() { return lb; }
    public long c() { return lc; }
    public long d() { return ld; }
    public long e() { return le; }
    public long f() { return f; }
    public long g() { return g; }
    public long h() { return h; }
    public long i() { return i; }

    @Override
    public String toString() {
        return "source=" + source + ", query=" + query + ", c=" + c + ", d=" + d
                + ", a=" + la + ", b=" + lb + ", c=" + lc + ", d=" + ld + ", e=" + le
                + ", f=" + f + ", g=" + g + ", h=" + h + ", i=" + i + ", j=" + j
                + ", k=" + k + ", l=" + l + ", m=" + m + ", n=" + n;
    }
}
