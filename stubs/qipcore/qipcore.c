/*
 * qipcore.c: stand-in for libqipcore, the native protocol kernel of the app.
 *
 * The real kernel can't be had, so this small library takes its place behind the same 92 JNI
 * methods. It talks to no network. It keeps the accounts, metagroups, contacts, metacontacts,
 * xstatus, antispam settings and phone book locally, in <root>qipcore.dat, and its "peers"
 * answer locally: a sent message is confirmed, acknowledged and echoed back by the contact, an
 * authorization request is granted and answered with the peer's own request, a search finds
 * what was searched for. Peers are online, and answer a request for their info, while their
 * account is connected. The "networks" know each login by the password it first signed in with
 * and refuse another one (warning 16, then event 28); a Facebook account signs in on a web page
 * whose redirect URL with a token comes back through sendFacebookRedirectUrl (URL event 21), and
 * a VKontakte account asks its user to see each new sign-in on its web page (URL event 17). Every
 * value it sends comes from what the app or the user gave it.
 *
 * All kernel state is under one mutex. Events go to the Java bridge from one worker thread that
 * runs a FIFO queue of delayed tasks; calls that return something answer directly.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define XCOUNT       36     /* xstatus codes 0..35 */
#define MAX_STATUS   14     /* status ordinals 0..14 */
#define MAX_CHILDREN 10     /* NativeContactInfo holds ten subcontacts */
#define KEEPALIVE_S  60     /* keep-alive timer period */
#define SENT_MS      100    /* the server has taken the packet */
#define ACK_MS       300    /* after Java has saved its own "sent" state */
#define ECHO_MS      600
#define AUTH_MS      300
#define SEARCH_MS    300    /* a directory answers after a while, so a search can be cancelled */
#define RESET_MS     300    /* signing the base account out takes the server a moment */

/* ---- data ---- */

struct vec { void **v; int n, cap; };

/* Every object starts with its handle, so find() works on any vector. */
struct account {
	int h;
	char type;              /* F G I J L M Q T V Y */
	char *login, *pass, *name;
	char *resource, *proxy, *server;
	int ssl, compress, notify, useproxy, manual, port, priority;
	int status, timer;      /* not persisted: a started kernel is offline */
	char *token;            /* Facebook: the web sign-in's redirect URL, for this session */
	int want;               /* Facebook: the status asked for while the web sign-in is open */
	int wanted;             /* the status to get back once torn sockets reconnect, or 0 */
};
/* What the networks know of a login: the password it first signed in with, in this run. */
struct netrec { char type; char *login, *pass; };
struct group { int h; char *title; };
struct meta { int h, group, real; char *name; };
struct contact { int h, acc, meta; char *uin, *name, *first, *last; int wait, asked; };
/* wait: the peer has not authorized us yet; asked: the peer asks for our authorization */
struct result { int h, acc; char *uin, *first, *last; };
struct pbrow { int id, kind; char *s; };    /* kind -1 = name, else index in pb_fields */

static const char *const pb_fields[] = { "jid", "email", "home", "work", "mobile", "other" };

static struct {
	pthread_mutex_t lock;
	char *root;
	int next;               /* the one handle counter */
	int base;
	struct vec accs, groups, metas, contacts, results, pb, net;
	int xcode;
	char *xtitle[XCOUNT], *xtext[XCOUNT];
	int as_enabled, as_blockauth, as_fromnil;
	char *as_question, *as_answer, *as_confirm;
	jobject bridge;
} k = { PTHREAD_MUTEX_INITIALIZER, .next = 1 };

static void lock(void)
{
	pthread_mutex_lock(&k.lock);
}

static void unlock(void)
{
	pthread_mutex_unlock(&k.lock);
}

static const char *S(const char *s)
{
	return s ? s : "";
}

static char *dup(const char *s)
{
	return strdup(S(s));
}

static void set(char **p, const char *s)
{
	char *n = dup(s);

	free(*p);
	*p = n;
}

static void push(struct vec *v, void *p)
{
	if (v->n == v->cap) {
		v->cap = v->cap ? 2 * v->cap : 16;
		v->v = realloc(v->v, v->cap * sizeof *v->v);
	}
	v->v[v->n++] = p;
}

static void *find(struct vec *v, int h)
{
	int i;

	for (i = 0; h && i < v->n; i++)
		if (*(int *)v->v[i] == h)
			return v->v[i];
	return NULL;
}

static void unlink_obj(struct vec *v, void *p)
{
	int i;

	for (i = 0; i < v->n; i++)
		if (v->v[i] == p) {
			memmove(v->v + i, v->v + i + 1, (v->n - i - 1) * sizeof *v->v);
			v->n--;
			return;
		}
}

static void free_acc(void *obj)
{
	struct account *a = obj;

	free(a->login); free(a->pass); free(a->name);
	free(a->resource); free(a->proxy); free(a->server); free(a->token);
	free(a);
}

static void free_netrec(void *obj)
{
	struct netrec *r = obj;

	free(r->login); free(r->pass);
	free(r);
}

static void free_group(void *obj)
{
	struct group *g = obj;

	free(g->title);
	free(g);
}

static void free_meta(void *obj)
{
	struct meta *m = obj;

	free(m->name);
	free(m);
}

static void free_contact(void *obj)
{
	struct contact *c = obj;

	free(c->uin); free(c->name); free(c->first); free(c->last);
	free(c);
}

static void free_result(void *obj)
{
	struct result *r = obj;

	free(r->uin); free(r->first); free(r->last);
	free(r);
}

static void free_pbrow(void *obj)
{
	struct pbrow *p = obj;

	free(p->s);
	free(p);
}

static void clear(struct vec *v, void (*fr)(void *))
{
	while (v->n)
		fr(v->v[--v->n]);
}

static struct account *find_acc(char type, const char *login)
{
	int i;
	struct account *a;

	for (i = 0; i < k.accs.n; i++) {
		a = k.accs.v[i];
		if (a->type == type && !strcmp(a->login, login))
			return a;
	}
	return NULL;
}

static struct contact *find_contact(int acc, const char *uin)
{
	int i;
	struct contact *c;

	for (i = 0; i < k.contacts.n; i++) {
		c = k.contacts.v[i];
		if (c->acc == acc && !strcmp(c->uin, uin))
			return c;
	}
	return NULL;
}

static struct result *find_result(int acc, const char *uin)
{
	int i;
	struct result *r;

	for (i = 0; i < k.results.n; i++) {
		r = k.results.v[i];
		if (r->acc == acc && !strcmp(r->uin, uin))
			return r;
	}
	return NULL;
}

static int children(struct meta *m)
{
	int i, n = 0;

	for (i = 0; i < k.contacts.n; i++)
		n += ((struct contact *)k.contacts.v[i])->meta == m->h;
	return n;
}

/* The preferred child if it still is one, else the first child, else NULL. */
static struct contact *meta_real(struct meta *m)
{
	struct contact *c = find(&k.contacts, m->real);
	int i;

	if (c && c->meta == m->h)
		return c;
	for (i = 0; i < k.contacts.n; i++) {
		c = k.contacts.v[i];
		if (c->meta == m->h)
			return c;
	}
	return NULL;
}

static struct account *new_acc(char type, const char *login, const char *pass)
{
	struct account *a = calloc(1, sizeof *a);

	a->h = k.next++;
	a->type = type;
	a->login = dup(login);
	a->pass = dup(pass);
	a->name = dup(login);
	a->port = 5222;
	push(&k.accs, a);
	return a;
}

static struct meta *new_meta(int group, const char *name)
{
	struct meta *m = calloc(1, sizeof *m);

	m->h = k.next++;
	m->group = group;
	m->name = dup(name);
	push(&k.metas, m);
	return m;
}

/* Status image file names as ContactsHelper parses them: "<proto>_st<status>.png". */
static const char *proto(char type)
{
	switch (type) {
	case 'I': return "icq_";
	case 'F': return "jbrfb_";
	case 'G': return "jbrgoogle_";
	case 'L': return "jbrlj_";
	case 'Q': return "jbrqip_";
	case 'V': return "jbrvk_";
	case 'J': return "jbrxmpp_";
	case 'Y': return "jbryandex_";
	case 'M': return "mra_";
	case 'T': return "twitter_";
	}
	return "qip_";
}

/* Peers answer whenever their account is connected, so they show online exactly then:
 * status ordinal 2 (Online), else 0 (Offline). */
static int peer_status(int acc)
{
	struct account *a = find(&k.accs, acc);

	return a && a->status > 1 ? 2 : 0;
}

/* A metacontact in no group is not in the user's list. */
static char *image(int acc, int notinlist)
{
	struct account *a = find(&k.accs, acc);
	char buf[64];

	snprintf(buf, sizeof buf, "%sst%s.png", proto(a ? a->type : 0),
		 notinlist ? "notinlist" : peer_status(acc) ? "online" : "offline");
	return dup(buf);
}

/* ---- persistence ---- */

static void put_s(FILE *f, const char *s)
{
	fputc('\t', f);
	for (s = S(s); *s; s++)
		switch (*s) {
		case '\\': fputs("\\\\", f); break;
		case '\t': fputs("\\t", f); break;
		case '\n': fputs("\\n", f); break;
		case '\r': fputs("\\r", f); break;
		default: fputc(*s, f);
		}
}

static void put_i(FILE *f, int i)
{
	fprintf(f, "\t%d", i);
}

static char *data_path(const char *suffix)
{
	size_t n = strlen(k.root) + 32;
	char *p = malloc(n);

	snprintf(p, n, "%sqipcore.dat%s", k.root, suffix);
	return p;
}

static void save(void)
{
	char *path, *tmp;
	FILE *f;
	int i, j;

	if (!k.root)
		return;
	path = data_path("");
	tmp = data_path(".tmp");
	if ((f = fopen(tmp, "w"))) {
		fprintf(f, "X\t%d\n", k.xcode);
		for (i = 0; i < XCOUNT; i++)
			if (*S(k.xtitle[i]) || *S(k.xtext[i])) {
				fputc('T', f); put_i(f, i); put_s(f, k.xtitle[i]); put_s(f, k.xtext[i]); fputc('\n', f);
			}
		fputc('S', f); put_i(f, k.as_enabled); put_i(f, k.as_blockauth); put_i(f, k.as_fromnil);
		put_s(f, k.as_question); put_s(f, k.as_answer); put_s(f, k.as_confirm); fputc('\n', f);
		for (i = 0; i < k.accs.n; i++) {
			struct account *a = k.accs.v[i];
			fputc('A', f); put_i(f, a->h); fprintf(f, "\t%c", a->type); put_i(f, a->h == k.base);
			put_s(f, a->login); put_s(f, a->pass); put_s(f, a->name);
			put_s(f, a->resource); put_s(f, a->proxy); put_s(f, a->server);
			put_i(f, a->ssl); put_i(f, a->compress); put_i(f, a->notify); put_i(f, a->useproxy);
			put_i(f, a->manual); put_i(f, a->port); put_i(f, a->priority); fputc('\n', f);
		}
		for (i = 0; i < k.groups.n; i++) {
			struct group *g = k.groups.v[i];
			fputc('G', f); put_i(f, g->h); put_s(f, g->title); fputc('\n', f);
		}
		for (i = 0; i < k.metas.n; i++) {
			struct meta *m = k.metas.v[i];
			fputc('M', f); put_i(f, m->h); put_i(f, m->group); put_i(f, m->real); put_s(f, m->name); fputc('\n', f);
		}
		for (i = 0; i < k.contacts.n; i++) {
			struct contact *c = k.contacts.v[i];
			fputc('C', f); put_i(f, c->h); put_i(f, c->acc); put_i(f, c->meta);
			put_s(f, c->uin); put_s(f, c->name); put_s(f, c->first); put_s(f, c->last);
			put_i(f, c->wait); put_i(f, c->asked); fputc('\n', f);
		}
		for (j = 0; j < k.pb.n; j++) {
			struct pbrow *p = k.pb.v[j];
			fputc('P', f); put_i(f, p->id); put_i(f, p->kind); put_s(f, p->s); fputc('\n', f);
		}
		for (j = 0; j < k.net.n; j++) {
			struct netrec *r = k.net.v[j];
			fprintf(f, "N\t%c", r->type); put_s(f, r->login); put_s(f, r->pass); fputc('\n', f);
		}
		if (fclose(f) == 0)
			rename(tmp, path);
	}
	free(path);
	free(tmp);
}

/* Splits a saved line at tabs and undoes the escapes, in place. */
static int split(char *p, char **f, int max)
{
	char *o = p;
	int n = 0;

	f[n++] = o;
	for (; *p && *p != '\n'; p++) {
		if (*p == '\t') {
			*o++ = 0;
			if (n == max)
				break;
			f[n++] = o;
		} else if (*p == '\\' && p[1]) {
			p++;
			*o++ = *p == 't' ? '\t' : *p == 'n' ? '\n' : *p == 'r' ? '\r' : *p;
		} else {
			*o++ = *p;
		}
	}
	*o = 0;
	return n;
}

static void load(void)
{
	char *path, *line = NULL, *f[20];
	size_t cap = 0;
	FILE *fp;
	int n, i;

	if (!k.root)
		return;
	path = data_path("");
	fp = fopen(path, "r");
	free(path);
	if (!fp)
		return;
	while (getline(&line, &cap, fp) > 0) {
		n = split(line, f, 20);
		switch (f[0][0]) {
		case 'X':
			if (n >= 2 && (i = atoi(f[1])) >= 0 && i < XCOUNT)
				k.xcode = i;
			break;
		case 'T':
			if (n >= 4 && (i = atoi(f[1])) >= 0 && i < XCOUNT) {
				set(&k.xtitle[i], f[2]);
				set(&k.xtext[i], f[3]);
			}
			break;
		case 'S':
			if (n >= 7) {
				k.as_enabled = atoi(f[1]);
				k.as_blockauth = atoi(f[2]);
				k.as_fromnil = atoi(f[3]);
				set(&k.as_question, f[4]);
				set(&k.as_answer, f[5]);
				set(&k.as_confirm, f[6]);
			}
			break;
		case 'A':
			if (n >= 17 && f[2][0] && strchr("FGIJLMQTVY", f[2][0])) {
				struct account *a = calloc(1, sizeof *a);
				a->h = atoi(f[1]);
				a->type = f[2][0];
				if (atoi(f[3]))
					k.base = a->h;
				a->login = dup(f[4]); a->pass = dup(f[5]); a->name = dup(f[6]);
				a->resource = dup(f[7]); a->proxy = dup(f[8]); a->server = dup(f[9]);
				a->ssl = atoi(f[10]); a->compress = atoi(f[11]); a->notify = atoi(f[12]);
				a->useproxy = atoi(f[13]); a->manual = atoi(f[14]); a->port = atoi(f[15]);
				a->priority = atoi(f[16]);
				push(&k.accs, a);
			}
			break;
		case 'G':
			if (n >= 3) {
				struct group *g = calloc(1, sizeof *g);
				g->h = atoi(f[1]);
				g->title = dup(f[2]);
				push(&k.groups, g);
			}
			break;
		case 'M':
			if (n >= 5) {
				struct meta *m = calloc(1, sizeof *m);
				m->h = atoi(f[1]);
				m->group = atoi(f[2]);
				m->real = atoi(f[3]);
				m->name = dup(f[4]);
				push(&k.metas, m);
			}
			break;
		case 'C':
			if (n >= 8 && find(&k.accs, atoi(f[2])) && find(&k.metas, atoi(f[3]))) {
				struct contact *c = calloc(1, sizeof *c);
				c->h = atoi(f[1]);
				c->acc = atoi(f[2]);
				c->meta = atoi(f[3]);
				c->uin = dup(f[4]); c->name = dup(f[5]); c->first = dup(f[6]); c->last = dup(f[7]);
				c->wait = n >= 10 && atoi(f[8]);
				c->asked = n >= 10 && atoi(f[9]);
				push(&k.contacts, c);
			}
			break;
		case 'P':
			if (n >= 4) {
				struct pbrow *p = calloc(1, sizeof *p);
				p->id = atoi(f[1]);
				p->kind = atoi(f[2]);
				p->s = dup(f[3]);
				push(&k.pb, p);
			}
			break;
		case 'N':
			if (n >= 4) {
				struct netrec *r = calloc(1, sizeof *r);
				r->type = f[1][0];
				r->login = dup(f[2]);
				r->pass = dup(f[3]);
				push(&k.net, r);
			}
			break;
		}
		if (n > 1 && strchr("AGMC", f[0][0]) && atoi(f[1]) >= k.next)
			k.next = atoi(f[1]) + 1;
	}
	free(line);
	fclose(fp);
}

/* ---- JNI helpers ---- */

static char *jdup(JNIEnv *env, jstring s)
{
	const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *r = dup(u);

	if (u)
		(*env)->ReleaseStringUTFChars(env, s, u);
	else if (s)
		(*env)->ExceptionClear(env);    /* out of memory: read as "" */
	return r;
}

static jstring jstr(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, S(s));
}

/* Drops a pending exception, so no native returns with one. */
static void done(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* Sets the String field to s or, when s is NULL, the int field to i. */
static void field(JNIEnv *env, jobject o, const char *name, const char *s, int i)
{
	jclass c;
	jfieldID f;

	if ((*env)->ExceptionCheck(env) || !(c = (*env)->GetObjectClass(env, o)))
		return;
	if (s && (f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;")))
		(*env)->SetObjectField(env, o, f, jstr(env, s));
	else if (!s && (f = (*env)->GetFieldID(env, c, name, "I")))
		(*env)->SetIntField(env, o, f, i);
	(*env)->DeleteLocalRef(env, c);
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jmethodID m = NULL;
	jclass c;

	if (!(*env)->ExceptionCheck(env) && (c = (*env)->GetObjectClass(env, o))) {
		m = (*env)->GetMethodID(env, c, name, sig);
		(*env)->DeleteLocalRef(env, c);
	}
	return m;
}

/* ---- events: one worker thread, a FIFO queue of delayed tasks ---- */

enum {
	M_SIMPLE, M_ACC, M_ACC_STATUS, M_ACC_CL, M_SEARCH, M_CONTACT, M_CSTATUS,
	M_MGROUP, M_META, M_MSTATUS, M_MESSAGE, M_TIMER, M_PHONEBOOK, M_WARN, M_COUNT
};

static const struct { const char *name, *sig; } bridge_methods[M_COUNT] = {
	{ "onSimpleEvent", "(I)V" },
	{ "onAccountSimpleEvent", "(II)V" },
	{ "onAccountStatusEvent", "(III)V" },
	{ "onAccountContactListEvent", "(II)V" },
	{ "onAccountSearchEvent", "(ILru/ralnerel/qiplib/NativeSearchInfo;)V" },
	{ "onContactSimpleEvent", "(III)V" },
	{ "onContactStatusEvent", "(Lru/ralnerel/qiplib/NativeContactStatusInfo;I)V" },
	{ "onMetaGroupSimpleEvent", "(ILjava/lang/String;I)V" },
	{ "onMetaContactSimpleEvent", "(III)V" },
	{ "onMetaContactStatusEvent", "(Lru/ralnerel/qiplib/NativeContactStatusInfo;I)V" },
	{ "onMessageEvent", "(ILru/ralnerel/qiplib/NativeMessageInfo;I)V" },
	{ "onTimerEvent", "(Lru/ralnerel/qiplib/NativeTimerInfo;I)V" },
	{ "onPhoneBookEvent", "(II)V" },
	{ "onAccountWarning", "(ILjava/lang/String;Ljava/lang/String;I)V" },
};

struct task {
	struct task *next;
	long long due;          /* ms */
	int m;                  /* M_* */
	int check;              /* a real contact that must still exist, or 0 */
	int i[5];
	long long l[2];
	char *s[4];
};

static struct {
	pthread_mutex_t lock;
	pthread_cond_t cond;
	struct task *head;
	pthread_t thread;
	int running, quit;
} q = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER };

static JavaVM *vm;
static int cached;
static jmethodID mid[M_COUNT];
static jclass c_ncsi, c_nsi, c_nmi, c_nti;
static jmethodID ncsi_init, ncsi_status, ncsi_text, ncsi_group, ncsi_contact, ncsi_account,
	ncsi_name, ncsi_uin, ncsi_image;
static jmethodID nsi_init, nmi_init;
static jfieldID nsi_handle, nsi_nick, nsi_first, nsi_last, nsi_account, nsi_gender;
static jfieldID nmi_handle, nmi_type, nmi_text, nmi_contact, nmi_meta, nmi_time;
static jmethodID nti_init, nti_time, nti_account, nti_handle, nti_data;

static long long now_ms(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_REALTIME, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static struct task *task(int m, int delay_ms)
{
	struct task *t = calloc(1, sizeof *t);

	t->m = m;
	t->due = now_ms() + delay_ms;
	return t;
}

static void free_task(struct task *t)
{
	int i;

	for (i = 0; i < 4; i++)
		free(t->s[i]);
	free(t);
}

/* Inserted after every task due no later, so equal delays keep their order. */
static void post(struct task *t)
{
	struct task **p;

	pthread_mutex_lock(&q.lock);
	for (p = &q.head; *p && (*p)->due <= t->due; p = &(*p)->next)
		;
	t->next = *p;
	*p = t;
	pthread_cond_signal(&q.cond);
	pthread_mutex_unlock(&q.lock);
}

/* For the bridge methods that take up to three ints. */
static void post3(int m, int a, int b, int c)
{
	struct task *t = task(m, 0);

	t->i[0] = a;
	t->i[1] = b;
	t->i[2] = c;
	post(t);
}

static void post_group(struct group *g, int ev)
{
	struct task *t = task(M_MGROUP, 0);

	t->i[0] = g->h;
	t->i[1] = ev;
	t->s[0] = dup(g->title);
	post(t);
}

static struct task *status_task(int m, int h, int group, struct contact *c, const char *name, int ev)
{
	struct task *t = task(m, 0);

	t->i[0] = h;
	t->i[1] = group;
	t->i[2] = c->acc;
	t->i[3] = peer_status(c->acc);
	t->i[4] = ev;
	t->s[0] = dup(c->uin);
	t->s[1] = dup(name);
	t->s[2] = image(c->acc, m == M_MSTATUS && !group);
	t->s[3] = c->wait ? dup("proto_authrequired.png") : NULL;
	return t;
}

/* Real contacts are filed under no real group: Java shows only the meta layer. */
static void post_contact(struct contact *c, int ev)
{
	post(status_task(M_CSTATUS, c->h, 0, c, c->name, ev));
}

static struct task *meta_task(struct meta *m, int ev)
{
	struct contact *c = meta_real(m);

	return c ? status_task(M_MSTATUS, m->h, m->group, c, m->name, ev) : NULL;
}

static void post_meta(struct meta *m, int ev)
{
	struct task *t = meta_task(m, ev);

	if (t)
		post(t);
}

/* A peer's picture: a square of one colour made from its uin, kept as <root>Avatars/<key>. */
static void avatar_key(struct contact *c, char *key, size_t n)
{
	unsigned h = 5381;
	const char *p;

	for (p = c->uin; *p; p++)
		h = h * 33 + (unsigned char)*p;
	snprintf(key, n, "%08x.bmp", h);
}

/* Writes the picture of the metacontact's peer and tells Java (event 24). */
static void post_avatar(struct meta *m)
{
	static const unsigned char head[54] = { 'B', 'M', 54 + 32 * 96 % 256, (54 + 32 * 96) / 256, 0, 0, 0, 0, 0, 0,
		54, 0, 0, 0, 40, 0, 0, 0, 32, 0, 0, 0, 32, 0, 0, 0, 1, 0, 24 };
	struct contact *c = meta_real(m);
	char key[16], *path;
	unsigned h;
	FILE *f;
	int i;

	if (!c || !k.root)
		return;
	avatar_key(c, key, sizeof key);
	path = malloc(strlen(k.root) + 32);
	sprintf(path, "%sAvatars", k.root);
	mkdir(path, 0700);
	sprintf(path, "%sAvatars/%s", k.root, key);
	if ((f = fopen(path, "wb"))) {
		sscanf(key, "%8x", &h);
		fwrite(head, 1, sizeof head, f);
		for (i = 0; i < 32 * 32; i++) {
			fputc(64 + (h & 127), f);
			fputc(64 + (h >> 8 & 127), f);
			fputc(64 + (h >> 16 & 127), f);
		}
		fclose(f);
		post3(M_META, m->group, m->h, 24);
	}
	free(path);
}

static void post_timer(struct account *a, int ev)
{
	struct task *t = task(M_TIMER, 0);

	t->i[0] = a->h;
	t->i[1] = ev;
	t->l[0] = a->timer;
	t->l[1] = time(NULL) + KEEPALIVE_S;
	post(t);
}

/* Runs on the worker, under the kernel lock, inside a local frame. */
static void run(JNIEnv *env, struct task *t)
{
	jobject b = k.bridge, o;
	jbyteArray data;

	if (!b || (t->check && !find(&k.contacts, t->check)))
		return;
	switch (t->m) {
	case M_SIMPLE:
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0]);
		break;
	case M_ACC:
	case M_ACC_CL:
	case M_PHONEBOOK:
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], t->i[1]);
		break;
	case M_ACC_STATUS:
	case M_CONTACT:
	case M_META:
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], t->i[1], t->i[2]);
		break;
	case M_MGROUP:
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], jstr(env, t->s[0]), t->i[1]);
		break;
	case M_WARN:
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], jstr(env, t->s[0]), jstr(env, ""), t->i[1]);
		break;
	case M_CSTATUS:
	case M_MSTATUS:
		if (!(o = (*env)->NewObject(env, c_ncsi, ncsi_init)))
			break;
		(*env)->CallVoidMethod(env, o, ncsi_contact, t->i[0]);
		(*env)->CallVoidMethod(env, o, ncsi_group, t->i[1]);
		(*env)->CallVoidMethod(env, o, ncsi_account, t->i[2]);
		(*env)->CallVoidMethod(env, o, ncsi_status, t->i[3]);
		(*env)->CallVoidMethod(env, o, ncsi_text, jstr(env, ""));
		(*env)->CallVoidMethod(env, o, ncsi_uin, jstr(env, t->s[0]));
		(*env)->CallVoidMethod(env, o, ncsi_name, jstr(env, t->s[1]));
		(*env)->CallVoidMethod(env, o, ncsi_image, jstr(env, t->s[2]));
		if (t->s[3])
			(*env)->CallVoidMethod(env, o, ncsi_image, jstr(env, t->s[3]));
		(*env)->CallVoidMethod(env, b, mid[t->m], o, t->i[4]);
		break;
	case M_SEARCH:
		if (!(o = (*env)->NewObject(env, c_nsi, nsi_init)))
			break;
		(*env)->SetIntField(env, o, nsi_handle, t->i[1]);
		(*env)->SetIntField(env, o, nsi_gender, t->i[2]);
		if (t->i[1]) {
			(*env)->SetObjectField(env, o, nsi_account, jstr(env, t->s[0]));
			(*env)->SetObjectField(env, o, nsi_nick, jstr(env, t->s[1]));
			(*env)->SetObjectField(env, o, nsi_first, jstr(env, t->s[2]));
			(*env)->SetObjectField(env, o, nsi_last, jstr(env, t->s[3]));
		}
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], o);
		break;
	case M_MESSAGE:
		if (!(o = (*env)->NewObject(env, c_nmi, nmi_init)))
			break;
		(*env)->SetIntField(env, o, nmi_contact, t->i[0]);
		(*env)->SetIntField(env, o, nmi_meta, t->i[1]);
		(*env)->SetIntField(env, o, nmi_handle, t->i[2]);
		(*env)->SetIntField(env, o, nmi_type, t->i[4]);     /* a NativeMessageType ordinal */
		(*env)->SetLongField(env, o, nmi_time, time(NULL));
		(*env)->SetObjectField(env, o, nmi_text, jstr(env, t->s[0]));
		(*env)->CallVoidMethod(env, b, mid[t->m], t->i[0], o, t->i[3] ? t->i[3] : 13);
		break;
	case M_TIMER:
		if (!(o = (*env)->NewObject(env, c_nti, nti_init)) || !(data = (*env)->NewByteArray(env, 0)))
			break;
		(*env)->CallVoidMethod(env, o, nti_account, t->i[0]);
		(*env)->CallVoidMethod(env, o, nti_handle, (jlong)t->l[0]);
		(*env)->CallVoidMethod(env, o, nti_time, (jlong)t->l[1]);
		(*env)->CallVoidMethod(env, o, nti_data, data);
		(*env)->CallVoidMethod(env, b, mid[t->m], o, t->i[1]);
		break;
	}
}

static void *work(void *arg)
{
	JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)"qipcore worker", NULL };
	JNIEnv *env;
	struct task *t;
	struct timespec ts;

	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &args) != JNI_OK)
		return NULL;
	for (;;) {
		pthread_mutex_lock(&q.lock);
		while (!q.quit && (!q.head || q.head->due > now_ms())) {
			if (q.head) {
				ts.tv_sec = q.head->due / 1000;
				ts.tv_nsec = q.head->due % 1000 * 1000000;
				pthread_cond_timedwait(&q.cond, &q.lock, &ts);
			} else {
				pthread_cond_wait(&q.cond, &q.lock);
			}
		}
		if (q.quit) {
			pthread_mutex_unlock(&q.lock);
			break;
		}
		t = q.head;
		q.head = t->next;
		pthread_mutex_unlock(&q.lock);

		lock();
		if ((*env)->PushLocalFrame(env, 16) == 0) {
			run(env, t);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->PopLocalFrame(env, NULL);
		}
		unlock();
		free_task(t);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void start_worker(void)
{
	pthread_mutex_lock(&q.lock);
	if (!q.running)
		q.running = pthread_create(&q.thread, NULL, work, NULL) == 0;
	pthread_mutex_unlock(&q.lock);
}

static void stop_worker(void)
{
	struct task *t;

	pthread_mutex_lock(&q.lock);
	if (!q.running) {
		pthread_mutex_unlock(&q.lock);
		return;
	}
	q.quit = 1;
	pthread_cond_signal(&q.cond);
	pthread_mutex_unlock(&q.lock);
	pthread_join(q.thread, NULL);
	pthread_mutex_lock(&q.lock);
	while ((t = q.head)) {
		q.head = t->next;
		free_task(t);
	}
	q.running = q.quit = 0;
	pthread_mutex_unlock(&q.lock);
}

/* Class and method lookups happen here, on a Java thread: FindClass on the worker would not
 * find the app's classes. */
static jclass gclass(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name);

	return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

#define GET(var, fn, cl, name, sig) \
	if (!((var) = (*env)->fn(env, cl, name, sig))) goto fail

static int cache(JNIEnv *env)
{
	jclass bridge;
	int i;

	if (cached)
		return 1;
	if ((*env)->GetJavaVM(env, &vm) != 0)
		return 0;
	if (!(bridge = (*env)->FindClass(env, "ru/ralnerel/qiplib/NativeBridge"))
	    || !(c_ncsi = gclass(env, "ru/ralnerel/qiplib/NativeContactStatusInfo"))
	    || !(c_nsi = gclass(env, "ru/ralnerel/qiplib/NativeSearchInfo"))
	    || !(c_nmi = gclass(env, "ru/ralnerel/qiplib/NativeMessageInfo"))
	    || !(c_nti = gclass(env, "ru/ralnerel/qiplib/NativeTimerInfo")))
		goto fail;
	for (i = 0; i < M_COUNT; i++)
		GET(mid[i], GetMethodID, bridge, bridge_methods[i].name, bridge_methods[i].sig);
	GET(ncsi_init, GetMethodID, c_ncsi, "<init>", "()V");
	GET(ncsi_status, GetMethodID, c_ncsi, "setStatusCode", "(I)V");
	GET(ncsi_text, GetMethodID, c_ncsi, "setStatusText", "(Ljava/lang/String;)V");
	GET(ncsi_group, GetMethodID, c_ncsi, "setGroupHandle", "(I)V");
	GET(ncsi_contact, GetMethodID, c_ncsi, "setContactHandle", "(I)V");
	GET(ncsi_account, GetMethodID, c_ncsi, "setAccountHandle", "(I)V");
	GET(ncsi_name, GetMethodID, c_ncsi, "setDisplayedName", "(Ljava/lang/String;)V");
	GET(ncsi_uin, GetMethodID, c_ncsi, "setUIN", "(Ljava/lang/String;)V");
	GET(ncsi_image, GetMethodID, c_ncsi, "addStatusImage", "(Ljava/lang/String;)V");
	GET(nsi_init, GetMethodID, c_nsi, "<init>", "()V");
	GET(nsi_handle, GetFieldID, c_nsi, "contactHandle", "I");
	GET(nsi_nick, GetFieldID, c_nsi, "nickName", "Ljava/lang/String;");
	GET(nsi_first, GetFieldID, c_nsi, "firstName", "Ljava/lang/String;");
	GET(nsi_last, GetFieldID, c_nsi, "lastName", "Ljava/lang/String;");
	GET(nsi_account, GetFieldID, c_nsi, "accountName", "Ljava/lang/String;");
	GET(nsi_gender, GetFieldID, c_nsi, "gender", "I");
	GET(nmi_init, GetMethodID, c_nmi, "<init>", "()V");
	GET(nmi_handle, GetFieldID, c_nmi, "handle", "I");
	GET(nmi_type, GetFieldID, c_nmi, "messageType", "I");
	GET(nmi_text, GetFieldID, c_nmi, "text", "Ljava/lang/String;");
	GET(nmi_contact, GetFieldID, c_nmi, "contactHandle", "I");
	GET(nmi_meta, GetFieldID, c_nmi, "metaContactHandle", "I");
	GET(nmi_time, GetFieldID, c_nmi, "unixTime", "J");
	GET(nti_init, GetMethodID, c_nti, "<init>", "()V");
	GET(nti_time, GetMethodID, c_nti, "setTime", "(J)V");
	GET(nti_account, GetMethodID, c_nti, "setAccountHandle", "(I)V");
	GET(nti_handle, GetMethodID, c_nti, "setTimerHandle", "(J)V");
	GET(nti_data, GetMethodID, c_nti, "serializeNative", "([B)V");
	cached = 1;
	return 1;
fail:
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	return 0;
}

/* ---- kernel jobs ---- */

/* Accounts, metagroups, real contacts, metacontacts, list loaded per account, then loaded. */
static void announce(void)
{
	int i;

	for (i = 0; i < k.accs.n; i++)
		post3(M_ACC, ((struct account *)k.accs.v[i])->h, 3, 0);
	for (i = 0; i < k.groups.n; i++)
		post_group(k.groups.v[i], 17);
	for (i = 0; i < k.contacts.n; i++)
		post_contact(k.contacts.v[i], 8);
	for (i = 0; i < k.metas.n; i++) {
		post_meta(k.metas.v[i], 20);
		post_avatar(k.metas.v[i]);
	}
	for (i = 0; i < k.accs.n; i++)
		post3(M_ACC_CL, ((struct account *)k.accs.v[i])->h, 25, 0);
	post3(M_SIMPLE, 1, 0, 0);
}

static void clear_lists(void)
{
	clear(&k.accs, free_acc);
	clear(&k.groups, free_group);
	clear(&k.metas, free_meta);
	clear(&k.contacts, free_contact);
	clear(&k.results, free_result);
	clear(&k.pb, free_pbrow);
	k.base = 0;
}

/* Forgets the base account and everything under it, telling Java. */
static void drop_all(void)
{
	struct account *a;
	struct meta *m;
	int i;

	for (i = 0; i < k.accs.n; i++)
		if ((a = k.accs.v[i])->timer)
			post_timer(a, 20);
	for (i = 0; i < k.contacts.n; i++)
		post3(M_CONTACT, 0, ((struct contact *)k.contacts.v[i])->h, 9);
	for (i = 0; i < k.metas.n; i++) {
		m = k.metas.v[i];
		post3(M_META, m->group, m->h, 21);
	}
	for (i = 0; i < k.accs.n; i++)
		post3(M_ACC, ((struct account *)k.accs.v[i])->h, 4, 0);
	for (i = 0; i < k.groups.n; i++)
		post_group(k.groups.v[i], 19);
	clear_lists();
}

/* Deletes a real contact; its metacontact goes too once it has no child left. */
static void drop_contact(struct contact *c)
{
	struct meta *m = find(&k.metas, c->meta);

	post3(M_CONTACT, 0, c->h, 9);
	unlink_obj(&k.contacts, c);
	free_contact(c);
	if (!m)
		return;
	if (meta_real(m)) {
		post_meta(m, 22);
	} else {
		post3(M_META, m->group, m->h, 21);
		unlink_obj(&k.metas, m);
		free_meta(m);
	}
}

/* Takes the text. Warning 16, or a URL to open: 17 in the browser, 21 in the app's web dialog. */
static void post_warn(int acc, char *text, int ev)
{
	struct task *t = task(M_WARN, 0);

	t->i[0] = acc;
	t->i[1] = ev;
	t->s[0] = text;
	post(t);
}

/* The password the network knows the login by; a login it doesn't know takes this one. */
static const char *net_pass(struct account *a)
{
	struct netrec *r;
	int i;

	for (i = 0; i < k.net.n; i++) {
		r = k.net.v[i];
		if (r->type == a->type && !strcmp(r->login, a->login))
			return r->pass;
	}
	r = calloc(1, sizeof *r);
	r->type = a->type;
	r->login = dup(a->login);
	r->pass = dup(a->pass);
	push(&k.net, r);
	save();
	return r->pass;
}

static char *web_url(const char *fmt, const char *login)
{
	char *u = malloc(strlen(fmt) + strlen(login));

	sprintf(u, fmt, login);
	return u;
}

static void set_status(struct account *a, int st)
{
	int was = a->status, i;
	struct contact *c;

	if (st && !was) {
		/* Signing in: a password the network doesn't know is refused. */
		if (strcmp(net_pass(a), a->pass)) {
			post3(M_ACC_STATUS, a->h, 1, 8);
			post_warn(a->h, dup("Incorrect UIN or password, re-enter"), 16);
			post3(M_ACC, a->h, 28, 0);
			post3(M_ACC_STATUS, a->h, 0, 8);
			return;
		}
		/* Facebook signs in on its web page, whose redirect URL comes back. */
		if (a->type == 'F' && !a->token) {
			a->want = st;
			post3(M_ACC_STATUS, a->h, 1, 8);
			post_warn(a->h, web_url("https://www.facebook.com/dialog/oauth?login_hint=%s&redirect_uri=fbconnect://success", a->login), 21);
			return;
		}
		/* VKontakte asks its user to see each new sign-in on its web page. */
		if (a->type == 'V')
			post_warn(a->h, web_url("https://vk.com/login?email=%s", a->login), 17);
	}
	if (!st) {
		free(a->token);
		a->token = NULL;
		a->want = 0;
	}

	a->wanted = 0;

	if (st)
		post3(M_ACC_STATUS, a->h, 1, 8);
	post3(M_ACC_STATUS, a->h, st, 8);
	a->status = st;
	/* the account's peers come online or go offline with it */
	for (i = 0; (was > 1) != (st > 1) && i < k.metas.n; i++)
		if ((c = meta_real(k.metas.v[i])) && c->acc == a->h)
			post_meta(k.metas.v[i], 22);
	for (i = 0; (was > 1) != (st > 1) && i < k.contacts.n; i++)
		if ((c = k.contacts.v[i])->acc == a->h)
			post_contact(c, 10);
	if (st && !a->timer) {
		a->timer = k.next++;
		post_timer(a, 19);
	} else if (!st && a->timer) {
		post_timer(a, 20);
		a->timer = 0;
	}
	if (st && !was && a->h == k.base)
		post3(M_PHONEBOOK, 200, 1, 0);
}

/* Takes the strings. One result made of the criteria, then the end marker. */
static jboolean search(int acc, char *id, char *nick, char *first, char *last, int gender)
{
	struct contact *c;
	struct result *r;
	struct task *t;
	jboolean ok;
	int i;

	lock();
	if ((ok = find(&k.accs, acc) != NULL)) {
		for (i = k.results.n - 1; i >= 0; i--)
			if ((r = k.results.v[i])->acc == acc) {
				unlink_obj(&k.results, r);
				free_result(r);
			}
		if (*id) {
			t = task(M_SEARCH, SEARCH_MS);
			if ((c = find_contact(acc, id))) {
				t->i[1] = c->h;
			} else {
				r = calloc(1, sizeof *r);
				t->i[1] = r->h = k.next++;
				r->acc = acc;
				r->uin = dup(id);
				r->first = dup(first);
				r->last = dup(last);
				push(&k.results, r);
			}
			t->i[0] = acc;
			t->i[2] = gender;
			t->s[0] = dup(id);
			t->s[1] = dup(*nick ? nick : id);
			t->s[2] = dup(first);
			t->s[3] = dup(last);
			post(t);
		}
		t = task(M_SEARCH, SEARCH_MS);
		t->i[0] = acc;
		post(t);
	}
	unlock();
	free(id); free(nick); free(first); free(last);
	return ok;
}

/* Only a connected account can ask its peer: offline, no answer comes. */
static void request_info(int h)
{
	struct contact *c;
	struct task *t;

	lock();
	if ((c = find(&k.contacts, h)) && peer_status(c->acc)) {
		t = task(M_CONTACT, 0);
		t->i[1] = t->check = h;
		t->i[2] = 11;
		post(t);
	}
	unlock();
}

static void describe_acc(JNIEnv *env, jobject self, struct account *a)
{
	char type[2] = { a->type, 0 };

	field(env, self, "handle", NULL, a->h);
	field(env, self, "alpha_label", type, 0);
	field(env, self, "uin", a->login, 0);
	field(env, self, "display_name", a->name, 0);
	field(env, self, "name", a->name, 0);
	field(env, self, "priority", NULL, a->priority);
}

/* ---- JNI: QLCore ---- */

#define FN(name) JNICALL Java_ru_ralnerel_qiplib_QLCore_##name

JNIEXPORT void FN(setRootPath)(JNIEnv *env, jobject self, jstring path)
{
	char *p = jdup(env, path);

	lock();
	free(k.root);
	k.root = p;
	unlock();
}

JNIEXPORT void FN(initKernel)(JNIEnv *env, jobject self, jobject bridge)
{
	int i;

	if (!cache(env))
		return;
	lock();
	if (k.bridge)
		(*env)->DeleteGlobalRef(env, k.bridge);
	k.bridge = bridge ? (*env)->NewGlobalRef(env, bridge) : NULL;
	clear_lists();
	clear(&k.net, free_netrec);
	for (i = 0; i < XCOUNT; i++) {
		set(&k.xtitle[i], "");
		set(&k.xtext[i], "");
	}
	k.xcode = k.as_enabled = k.as_blockauth = k.as_fromnil = 0;
	set(&k.as_question, "");
	set(&k.as_answer, "");
	set(&k.as_confirm, "");
	k.next = 1;
	load();
	/* with no base account, event 22 comes from setBaseAccountParams, which Java calls next */
	if (k.base)
		announce();
	start_worker();
	unlock();
}

JNIEXPORT void FN(setBaseAccountParams)(JNIEnv *env, jobject self, jstring login, jstring password)
{
	char *l = jdup(env, login), *p = jdup(env, password);
	struct account *b;

	lock();
	b = find(&k.accs, k.base);
	if (*l && *p) {
		if (b && strcmp(b->login, l)) {
			drop_all();
			b = NULL;
		}
		if (!b && !(b = find_acc('Q', l)))
			b = new_acc('Q', l, p);
		set(&b->pass, p);
		k.base = b->h;
		save();
	}
	if (b && !strcmp(b->login, l))
		announce();
	else
		post3(M_SIMPLE, 22, 0, 0);
	unlock();
	free(l);
	free(p);
}

JNIEXPORT jint FN(getBaseAccountHandle)(JNIEnv *env, jobject self)
{
	int h;

	lock();
	h = k.base;
	unlock();
	return h;
}

JNIEXPORT void FN(resetBaseAccount)(JNIEnv *env, jobject self)
{
	struct task *t = task(M_SIMPLE, RESET_MS);

	lock();
	drop_all();
	save();
	t->i[0] = 22;
	post(t);
	unlock();
}

JNIEXPORT void FN(storeKernel)(JNIEnv *env, jobject self)
{
	lock();
	save();
	unlock();
}

JNIEXPORT void FN(saveAccs)(JNIEnv *env, jobject self)
{
	lock();
	save();
	unlock();
}

JNIEXPORT void FN(shutdownKernel)(JNIEnv *env, jobject self)
{
	lock();
	save();
	unlock();
	stop_worker();
}

/* Strings handed back by Java are Java's own: nothing to free. */
JNIEXPORT void FN(finalizeReference)(JNIEnv *env, jobject self, jobject ref)
{
}

/* The network is gone: every connected account drops to Connecting and asks for a timer due
 * at once, whose firing (when Java's keep-alive runs again) reconnects it. */
JNIEXPORT void FN(tearSockets)(JNIEnv *env, jobject self)
{
	struct account *a;
	struct task *t;
	int i;

	lock();
	for (i = 0; i < k.accs.n; i++) {
		if (!(a = k.accs.v[i])->status)
			continue;
		a->wanted = a->status;
		a->status = 0;
		post3(M_ACC_STATUS, a->h, 1, 8);
		if (a->timer)
			post_timer(a, 20);
		a->timer = k.next++;
		t = task(M_TIMER, 0);
		t->i[0] = a->h;
		t->i[1] = 19;
		t->l[0] = a->timer;
		t->l[1] = time(NULL);
		post(t);
	}
	unlock();
}

/* Finishes a Facebook web sign-in: a redirect with an access token signs in, any other ends it. */
JNIEXPORT void FN(sendFacebookRedirectUrl)(JNIEnv *env, jobject self, jint acc, jstring url)
{
	char *u = jdup(env, url);
	struct account *a;

	lock();
	if ((a = find(&k.accs, acc)) && a->type == 'F' && a->want) {
		if (!strncmp(u, "fbconnect://success", 19) && strstr(u, "access_token=")) {
			int st = a->want;

			set(&a->token, u);
			a->want = 0;
			set_status(a, st);
		} else {
			a->want = 0;
			post3(M_ACC_STATUS, a->h, 0, 8);
		}
	}
	unlock();
	free(u);
}

JNIEXPORT void FN(createAccountNative)(JNIEnv *env, jobject self, jstring type, jstring login, jstring password)
{
	char *t = jdup(env, type), *l = jdup(env, login), *p = jdup(env, password);
	struct account *a;

	if (t[0] && !t[1] && strchr("FGIJLMQTVY", t[0]) && *l) {
		lock();
		if ((a = find_acc(t[0], l)))
			set(&a->pass, p);
		else
			a = new_acc(t[0], l, p);
		save();
		post3(M_ACC, a->h, 3, 0);
		unlock();
	}
	free(t); free(l); free(p);
}

JNIEXPORT void FN(updateAccount)(JNIEnv *env, jobject self, jint h)
{
	lock();
	if (find(&k.accs, h)) {
		save();
		post3(M_ACC, h, 7, 0);
	}
	unlock();
}

/* The base account goes only with resetBaseAccount. */
JNIEXPORT jint FN(deleteAccount)(JNIEnv *env, jobject self, jint h)
{
	struct account *a;
	struct contact *c;
	int i;

	lock();
	if (!(a = find(&k.accs, h)) || h == k.base) {
		unlock();
		return 0;
	}
	if (a->timer)
		post_timer(a, 20);
	for (i = k.contacts.n - 1; i >= 0; i--)
		if ((c = k.contacts.v[i])->acc == h)
			drop_contact(c);
	post3(M_ACC, h, 4, 0);
	unlink_obj(&k.accs, a);
	free_acc(a);
	save();
	unlock();
	return 1;
}

JNIEXPORT jint FN(getAccountsCount)(JNIEnv *env, jobject self)
{
	int n;

	lock();
	n = k.accs.n;
	unlock();
	return n;
}

JNIEXPORT jstring FN(getAccountAvatarNative)(JNIEnv *env, jobject self, jint h)
{
	return NULL;
}

JNIEXPORT jboolean FN(getAccountSupportSearch)(JNIEnv *env, jobject self, jint h)
{
	struct account *a;
	jboolean r;

	lock();
	r = (a = find(&k.accs, h)) && strchr("IJQMGY", a->type);
	unlock();
	return r;
}

/* Offline ends with status 0; anything else goes Connecting (1) first. Handle 0 is global. */
JNIEXPORT void FN(setStatus)(JNIEnv *env, jobject self, jint h, jint st)
{
	struct account *a;
	int i;

	if (st < 0 || st > MAX_STATUS || st == 1)
		return;
	lock();
	if (h == 0) {
		if (st)
			post3(M_ACC_STATUS, 0, 1, 8);
		for (i = 0; i < k.accs.n; i++)
			set_status(k.accs.v[i], st);
		post3(M_ACC_STATUS, 0, st, 8);
	} else if ((a = find(&k.accs, h))) {
		set_status(a, st);
	}
	unlock();
}

/* Per-account getters and setters. */
#define ACC_GET(name, jtype, field, def) \
	JNIEXPORT jtype FN(name)(JNIEnv *env, jobject self, jint h) \
	{ \
		struct account *a; \
		jtype r = def; \
		lock(); \
		if ((a = find(&k.accs, h))) \
			r = a->field; \
		unlock(); \
		return r; \
	}
#define ACC_SET(name, jtype, field) \
	JNIEXPORT void FN(name)(JNIEnv *env, jobject self, jint h, jtype v) \
	{ \
		struct account *a; \
		lock(); \
		if ((a = find(&k.accs, h))) { \
			a->field = v; \
			save(); \
		} \
		unlock(); \
	}
#define ACC_GETS(name, field) \
	JNIEXPORT jstring FN(name)(JNIEnv *env, jobject self, jint h) \
	{ \
		struct account *a; \
		jstring r = NULL; \
		lock(); \
		if ((a = find(&k.accs, h))) \
			r = jstr(env, a->field); \
		unlock(); \
		return r; \
	}
#define ACC_SETS(name, field) \
	JNIEXPORT void FN(name)(JNIEnv *env, jobject self, jint h, jstring v) \
	{ \
		struct account *a; \
		char *s = jdup(env, v); \
		lock(); \
		if ((a = find(&k.accs, h))) { \
			set(&a->field, s); \
			save(); \
		} \
		unlock(); \
		free(s); \
	}

ACC_GET(getStatus, jint, status, 0)
ACC_GETS(getAccountNameNative, name)
ACC_SETS(setAccountName, name)
ACC_SETS(setAccountPassword, pass)
ACC_GET(getJabberPriority, jint, priority, 0)
ACC_SET(setJabberPriority, jint, priority)
ACC_GETS(getJabberResource, resource)
ACC_SETS(setJabberResource, resource)
ACC_GET(getJabberSsl, jboolean, ssl, 0)
ACC_SET(setJabberSsl, jboolean, ssl)
ACC_GET(getJabberCompress, jboolean, compress, 0)
ACC_SET(setJabberCompress, jboolean, compress)
ACC_GETS(getJabberFileProxy, proxy)
ACC_SETS(setJabberFileProxy, proxy)
ACC_GET(getJabberEmailNotify, jboolean, notify, 0)
ACC_SET(setJabberEmailNotify, jboolean, notify)
ACC_GET(getJabberUseFileProxy, jboolean, useproxy, 0)
ACC_SET(setJabberUseFileProxy, jboolean, useproxy)
ACC_GET(getJabberManualServerEnabled, jboolean, manual, 0)
ACC_SET(setJabberManualServerEnabled, jboolean, manual)
ACC_GETS(getJabberManualServer, server)
ACC_SETS(setJabberManualServer, server)
ACC_GET(getJabberManualPort, jint, port, 5222)
ACC_SET(setJabberManualPort, jint, port)

/* The argument is an xstatus code. */
JNIEXPORT jstring FN(getXStatusTitle)(JNIEnv *env, jobject self, jint code)
{
	jstring r;

	lock();
	r = jstr(env, code >= 0 && code < XCOUNT ? k.xtitle[code] : "");
	unlock();
	return r;
}

JNIEXPORT jstring FN(getXStatusText)(JNIEnv *env, jobject self, jint code)
{
	jstring r;

	lock();
	r = jstr(env, code >= 0 && code < XCOUNT ? k.xtext[code] : "");
	unlock();
	return r;
}

JNIEXPORT jint FN(getXStatus)(JNIEnv *env, jobject self)
{
	int r;

	lock();
	r = k.xcode;
	unlock();
	return r;
}

JNIEXPORT void FN(setXStatus)(JNIEnv *env, jobject self, jint code, jstring title, jstring text)
{
	char *ti = jdup(env, title), *te = jdup(env, text);

	if (code >= 0 && code < XCOUNT) {
		lock();
		k.xcode = code;
		set(&k.xtitle[code], ti);
		set(&k.xtext[code], te);
		save();
		unlock();
	}
	free(ti);
	free(te);
}

#define FLAG(get, set, field) \
	JNIEXPORT jboolean FN(get)(JNIEnv *env, jobject self) \
	{ \
		jboolean r; \
		lock(); \
		r = k.field; \
		unlock(); \
		return r; \
	} \
	JNIEXPORT void FN(set)(JNIEnv *env, jobject self, jboolean v) \
	{ \
		lock(); \
		k.field = v; \
		save(); \
		unlock(); \
	}
#define TEXT(set, field) \
	JNIEXPORT void FN(set)(JNIEnv *env, jobject self, jstring v) \
	{ \
		char *s = jdup(env, v); \
		lock(); \
		free(k.field); \
		k.field = s; \
		save(); \
		unlock(); \
	}

FLAG(getAntispamEnabled, setAntispamEnabled, as_enabled)
FLAG(getAntispamBlockAuth, setAntispamBlockAuth, as_blockauth)
FLAG(getAntispamFromNIL, setAntispamFromNIL, as_fromnil)
TEXT(setAntispamQuestion, as_question)
TEXT(setAntispamAnswer, as_answer)
TEXT(setAntispamConfirm, as_confirm)

JNIEXPORT jint FN(createGroup)(JNIEnv *env, jobject self, jstring title)
{
	char *t = jdup(env, title);
	struct group *g;
	int h = 0;

	if (*t) {
		lock();
		g = calloc(1, sizeof *g);
		h = g->h = k.next++;
		g->title = dup(t);
		push(&k.groups, g);
		save();
		post_group(g, 17);
		unlock();
	}
	free(t);
	return h;
}

/* Only an empty metagroup can go, as the app offers. */
JNIEXPORT void FN(deleteGroup)(JNIEnv *env, jobject self, jint h)
{
	struct group *g;
	int i;

	lock();
	if ((g = find(&k.groups, h))) {
		for (i = 0; i < k.metas.n; i++)
			if (((struct meta *)k.metas.v[i])->group == h)
				break;
		if (i == k.metas.n) {
			post_group(g, 19);
			unlink_obj(&k.groups, g);
			free_group(g);
			save();
		}
	}
	unlock();
}

/* Called as (account, metagroup, uin, display name). */
JNIEXPORT jboolean FN(createContact)(JNIEnv *env, jobject self, jint acc, jint group, jstring uin, jstring name)
{
	char *u = jdup(env, uin), *n = jdup(env, name);
	struct contact *c;
	struct result *r;
	struct meta *m;
	jboolean ok = 0;

	lock();
	if (find(&k.accs, acc) && *u && !find_contact(acc, u)) {
		m = new_meta(find(&k.groups, group) ? group : 0, *n ? n : u);
		c = calloc(1, sizeof *c);
		m->real = c->h = k.next++;
		c->acc = acc;
		c->meta = m->h;
		c->uin = dup(u);
		c->name = dup(m->name);
		r = find_result(acc, u);
		c->first = dup(r ? r->first : "");
		c->last = dup(r ? r->last : "");
		c->wait = 1;
		push(&k.contacts, c);
		save();
		post_contact(c, 8);
		post_meta(m, 20);
		post_avatar(m);
		ok = 1;
	}
	unlock();
	free(u);
	free(n);
	return ok;
}

JNIEXPORT jint FN(deleteContact)(JNIEnv *env, jobject self, jint h)
{
	struct contact *c;
	struct meta *m;
	int i;

	lock();
	if ((m = find(&k.metas, h))) {
		for (i = k.contacts.n - 1; i >= 0; i--)
			if ((c = k.contacts.v[i])->meta == h) {
				post3(M_CONTACT, 0, c->h, 9);
				unlink_obj(&k.contacts, c);
				free_contact(c);
			}
		post3(M_META, m->group, h, 21);
		unlink_obj(&k.metas, m);
		free_meta(m);
	} else if ((c = find(&k.contacts, h))) {
		drop_contact(c);
	} else {
		unlock();
		return 0;
	}
	save();
	unlock();
	return 1;
}

JNIEXPORT jstring FN(getContactName)(JNIEnv *env, jobject self, jint h)
{
	struct contact *c;
	struct meta *m;
	jstring r = NULL;

	lock();
	if ((c = find(&k.contacts, h)))
		r = jstr(env, c->name);
	else if ((m = find(&k.metas, h)))
		r = jstr(env, m->name);
	unlock();
	return r;
}

JNIEXPORT jint FN(getObjectAccountHandle)(JNIEnv *env, jobject self, jint h)
{
	struct contact *c;
	int r;

	lock();
	r = (c = find(&k.contacts, h)) ? c->acc : 0;
	unlock();
	return r;
}

JNIEXPORT jboolean FN(isContactTemp)(JNIEnv *env, jobject self, jint h)
{
	struct result *r;
	jboolean temp;

	lock();
	temp = (r = find(&k.results, h)) && !find_contact(r->acc, r->uin);
	unlock();
	return temp;
}

/* Whether the peer asks for our authorization and has had no answer. */
JNIEXPORT jboolean FN(isContactNeedAuth)(JNIEnv *env, jobject self, jint h)
{
	struct contact *c;
	jboolean r;

	lock();
	r = (c = find(&k.contacts, h)) && c->asked;
	unlock();
	return r;
}

/* Granted or refused, the peer's request is answered. */
JNIEXPORT void FN(authorizeContact)(JNIEnv *env, jobject self, jint acc, jint h, jboolean grant)
{
	struct contact *c;

	lock();
	if ((c = find(&k.contacts, h)) && c->acc == acc && c->asked) {
		c->asked = 0;
		save();
	}
	unlock();
}

/* The peer grants it, so its metacontact shows authorized, and asks for ours in return with the
 * same words. */
JNIEXPORT void FN(sendAuthRequest)(JNIEnv *env, jobject self, jint acc, jint h, jstring text)
{
	char *s = jdup(env, text);
	struct contact *c;
	struct meta *m;
	struct task *t;

	lock();
	if ((c = find(&k.contacts, h)) && c->acc == acc && (m = find(&k.metas, c->meta))) {
		c->wait = 0;
		c->asked = 1;
		save();
		if ((t = meta_task(m, 22))) {
			t->due += AUTH_MS;
			t->check = h;
			post(t);
		}
		t = task(M_MESSAGE, 2 * AUTH_MS);
		t->i[0] = t->check = h;
		t->i[1] = c->meta;
		t->i[4] = 4;                /* auth_request */
		t->s[0] = s;
		s = NULL;
		post(t);
	}
	unlock();
	free(s);
}

/* The second argument is a target metacontact, or 0 for a new one. */
JNIEXPORT jint FN(moveContactToNewMetacontact)(JNIEnv *env, jobject self, jint child, jint target)
{
	struct contact *c;
	struct meta *old, *m = NULL;
	int r = 0;

	lock();
	if (!(c = find(&k.contacts, child)) || !(old = find(&k.metas, c->meta)))
		goto out;
	if (target) {
		if (!(m = find(&k.metas, target)) || m == old || children(m) >= MAX_CHILDREN) {
			r = m == old ? target : 0;
			goto out;
		}
		c->meta = m->h;
		post_meta(m, 22);
	} else {
		if (children(old) == 1) {
			r = old->h;
			goto out;
		}
		m = new_meta(old->group, c->name);
		m->real = c->h;
		c->meta = m->h;
		post_meta(m, 20);
	}
	r = m->h;
	if (meta_real(old)) {
		post_meta(old, 22);
	} else {
		post3(M_META, old->group, old->h, 21);
		unlink_obj(&k.metas, old);
		free_meta(old);
	}
	save();
out:
	unlock();
	return r;
}

JNIEXPORT jint FN(resolveRealContact)(JNIEnv *env, jobject self, jint h)
{
	struct meta *m;
	struct contact *c;
	int r;

	lock();
	r = (m = find(&k.metas, h)) && (c = meta_real(m)) ? c->h : 0;
	unlock();
	return r;
}

JNIEXPORT void FN(setRealContact)(JNIEnv *env, jobject self, jint h, jint child)
{
	struct meta *m;
	struct contact *c;

	lock();
	if ((m = find(&k.metas, h)) && (c = find(&k.contacts, child)) && c->meta == h) {
		m->real = child;
		save();
	}
	unlock();
}

/* Called as (account, metacontact or 0, real contact or 0, packet id, text). The peer
 * confirms that it went out, acknowledges the packet, then echoes the text back. */
JNIEXPORT jint FN(sendTextMessage)(JNIEnv *env, jobject self, jint acc, jint meta, jint real, jint packet, jstring text)
{
	char *s = jdup(env, text);
	struct contact *c;
	struct account *a;
	struct meta *m;
	struct task *t;
	int id = 0;

	lock();
	c = find(&k.contacts, real);
	if (!c && (m = find(&k.metas, meta)))
		c = meta_real(m);
	/* the packet id is what Java looks the message up by */
	if (c && packet && (a = find(&k.accs, c->acc)) && a->status) {
		id = packet;
		t = task(M_MESSAGE, SENT_MS);     /* event 9: sent */
		t->i[0] = t->check = c->h;
		t->i[1] = c->meta;
		t->i[2] = packet;
		t->i[3] = 9;
		t->s[0] = dup(s);
		post(t);
		t = task(M_CONTACT, ACK_MS);
		t->i[0] = packet;
		t->i[1] = t->check = c->h;
		t->i[2] = 14;
		post(t);
		/* a person answers in a later whole second, which the echo's time stamp counts in */
		t = task(M_MESSAGE, ECHO_MS + 1000 - (int)(now_ms() % 1000));
		t->i[0] = t->check = c->h;
		t->i[1] = c->meta;
		t->i[2] = packet;
		t->s[0] = dup(s);
		post(t);
	}
	unlock();
	free(s);
	return id;
}

JNIEXPORT void FN(requestContactInfo)(JNIEnv *env, jobject self, jint h)
{
	request_info(h);
}

JNIEXPORT jboolean FN(searchJabberByEmail)(JNIEnv *env, jobject self, jint acc, jstring email)
{
	return search(acc, jdup(env, email), dup(""), dup(""), dup(""), 0);
}

JNIEXPORT jboolean FN(searchJabberByJid)(JNIEnv *env, jobject self, jint acc, jstring jid)
{
	return search(acc, jdup(env, jid), dup(""), dup(""), dup(""), 0);
}

JNIEXPORT jboolean FN(searchIcqByEmail)(JNIEnv *env, jobject self, jint acc, jstring email)
{
	return search(acc, jdup(env, email), dup(""), dup(""), dup(""), 0);
}

JNIEXPORT jboolean FN(searchIcqByUin)(JNIEnv *env, jobject self, jint acc, jstring uin)
{
	return search(acc, jdup(env, uin), dup(""), dup(""), dup(""), 0);
}

JNIEXPORT jboolean FN(searchMraByEmail)(JNIEnv *env, jobject self, jint acc, jstring email)
{
	return search(acc, jdup(env, email), dup(""), dup(""), dup(""), 0);
}

JNIEXPORT jboolean FN(searchJabberGlobal)(JNIEnv *env, jobject self, jint acc, jstring first, jstring last,
	jstring nick, jstring email)
{
	char *e = jdup(env, email), *n = jdup(env, nick);

	if (!*e) {
		free(e);
		e = dup(n);
	}
	return search(acc, e, n, jdup(env, first), jdup(env, last), 0);
}

JNIEXPORT jboolean FN(searchIcqGlobal)(JNIEnv *env, jobject self, jint acc, jstring first, jstring last, jstring nick)
{
	char *n = jdup(env, nick);

	return search(acc, dup(n), n, jdup(env, first), jdup(env, last), 0);
}

/* Read by the caller's positions: (acc, 0, nickname, first name, last name, gender, 0, 0, 0, 0, zodiac). */
JNIEXPORT jboolean FN(searchMraGlobal)(JNIEnv *env, jobject self, jint acc, jint ageFrom, jstring residence,
	jstring nickName, jstring pageIndex, jint ageTo, jint country, jint gradeAll, jint work,
	jint universityCity, jint universityName)
{
	char *n = jdup(env, residence);

	return search(acc, dup(n), n, jdup(env, nickName), jdup(env, pageIndex), ageTo);
}

JNIEXPORT void FN(savePhoneBook)(JNIEnv *env, jobject self, jobjectArray book)
{
	jsize i, j, n = book ? (*env)->GetArrayLength(env, book) : 0, len;
	jclass cl;
	jfieldID f;
	jobject o;
	jobjectArray arr;
	jstring s;
	struct pbrow *p;
	int id, kind;

	lock();
	clear(&k.pb, free_pbrow);
	for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
		if (!(o = (*env)->GetObjectArrayElement(env, book, i)))
			continue;
		cl = (*env)->GetObjectClass(env, o);
		if (!(f = (*env)->GetFieldID(env, cl, "id", "I")))
			break;
		id = (*env)->GetIntField(env, o, f);
		for (kind = -1; kind < 6; kind++) {
			if (kind < 0) {
				if (!(f = (*env)->GetFieldID(env, cl, "name", "Ljava/lang/String;")))
					break;
				arr = NULL;
				len = 1;
			} else {
				if (!(f = (*env)->GetFieldID(env, cl, pb_fields[kind], "[Ljava/lang/String;")))
					break;
				arr = (*env)->GetObjectField(env, o, f);
				len = arr ? (*env)->GetArrayLength(env, arr) : 0;
			}
			for (j = 0; j < len; j++) {
				s = arr ? (*env)->GetObjectArrayElement(env, arr, j) : (*env)->GetObjectField(env, o, f);
				if (!s)
					continue;
				p = calloc(1, sizeof *p);
				p->id = id;
				p->kind = kind;
				p->s = jdup(env, s);
				push(&k.pb, p);
				(*env)->DeleteLocalRef(env, s);
			}
			if (arr)
				(*env)->DeleteLocalRef(env, arr);
		}
		(*env)->DeleteLocalRef(env, cl);
		(*env)->DeleteLocalRef(env, o);
	}
	save();
	post3(M_PHONEBOOK, 200, 2, 0);
	unlock();
	done(env);
}

JNIEXPORT void FN(clearPhoneBook)(JNIEnv *env, jobject self)
{
	lock();
	clear(&k.pb, free_pbrow);
	save();
	post3(M_PHONEBOOK, 200, 3, 0);
	unlock();
}

/* ---- JNI: other classes ---- */

JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeAccountInfo_describeAccountByHandle(JNIEnv *env, jobject self, jint h)
{
	struct account *a;

	lock();
	if ((a = find(&k.accs, h)))
		describe_acc(env, self, a);
	unlock();
	done(env);
}

JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeAccountInfo_describeAccountByIndex(JNIEnv *env, jobject self, jint i)
{
	lock();
	if (i >= 0 && i < k.accs.n)
		describe_acc(env, self, k.accs.v[i]);
	unlock();
	done(env);
}

/* For a metacontact: its children (at most ten) and its preferred child's account and uin. */
JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeContactInfo_describeContactByHandle(JNIEnv *env, jobject self, jint h)
{
	struct contact *c;
	struct meta *m;
	int i;
	jmethodID add = method(env, self, "addSubcontactHandle", "(I)V");

	lock();
	if ((m = find(&k.metas, h))) {
		for (i = 0; add && i < k.contacts.n && !(*env)->ExceptionCheck(env); i++)
			if ((c = k.contacts.v[i])->meta == h)
				(*env)->CallVoidMethod(env, self, add, c->h);
		c = meta_real(m);
		field(env, self, "display_name", m->name, 0);
	} else if ((c = find(&k.contacts, h))) {
		field(env, self, "display_name", c->name, 0);
	}
	if (c) {
		field(env, self, "account_handle", NULL, c->acc);
		field(env, self, "uin", c->uin, 0);
	}
	unlock();
	done(env);
}

JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeCoreInfo_retrieve(JNIEnv *env, jobject self)
{
	jmethodID q = method(env, self, "setAntispamQuestion", "(Ljava/lang/String;)V");
	jmethodID a = method(env, self, "setAntispamAnswer", "(Ljava/lang/String;)V");

	lock();
	if (q && a) {
		(*env)->CallVoidMethod(env, self, q, jstr(env, k.as_question));
		(*env)->CallVoidMethod(env, self, a, jstr(env, k.as_answer));
	}
	unlock();
	done(env);
}

/* A keep-alive costs nothing here; the account asks for the next one while online. A torn
 * account reconnects to the status it had. */
JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeTimerInfo_fire(JNIEnv *env, jobject self)
{
	jmethodID gt = method(env, self, "getTimerHandle", "()J");
	jmethodID ga = method(env, self, "getAccountHandle", "()I");
	struct account *a;
	jlong th;
	int h;

	if (!gt || !ga) {
		done(env);
		return;
	}
	th = (*env)->CallLongMethod(env, self, gt);
	h = (*env)->CallIntMethod(env, self, ga);
	lock();
	if ((a = find(&k.accs, h)) && a->timer == th && (a->status || a->wanted)) {
		if (a->wanted)
			set_status(a, a->wanted);
		a->timer = k.next++;
		post_timer(a, 19);
	}
	unlock();
	done(env);
}

/* What the kernel holds about a real contact, under its protocol's keys. */
JNIEXPORT void JNICALL Java_ru_ralnerel_qiplib_NativeUserinfo_getContactInfo(JNIEnv *env, jobject self, jint h)
{
	static const char *const keys[][5] = {  /* types, nick, first name, last name, e-mail */
		{ "I", "ICQ: nick name", "ICQ: first name", "ICQ: last name", "ICQ: e-mail" },
		{ "M", "MRA: nick name", "MRA: first name", "MRA: last name", NULL },
		{ "V", "VKontakte: nick name", "VKontakte: first name", "VKontakte: last name", NULL },
		{ "T", "Twitter: Name", NULL, NULL, NULL },
		{ "FGJLQY", "Jabber: nick name", "Jabber: first name", "Jabber: last name", "Jabber: home e-mai" },
	};
	jmethodID put = method(env, self, "putInfo", "(Ljava/lang/String;Ljava/lang/String;)V");
	struct contact *c;
	struct account *a;
	const char *vals[5];
	int i, j;

	lock();
	if (put && (c = find(&k.contacts, h)) && (a = find(&k.accs, c->acc))) {
		vals[1] = c->name;
		vals[2] = c->first;
		vals[3] = c->last;
		vals[4] = strchr(c->uin, '@') ? c->uin : NULL;
		for (i = 0; i < 5; i++)
			if (strchr(keys[i][0], a->type))
				for (j = 1; j < 5; j++)
					if (keys[i][j] && *S(vals[j]))
						(*env)->CallVoidMethod(env, self, put, jstr(env, keys[i][j]), jstr(env, vals[j]));
	}
	unlock();
	done(env);
}

JNIEXPORT jstring JNICALL Java_ru_ralnerel_reborn_data_AccountInfo_getJabberPasswordNative(JNIEnv *env, jobject self, jint h)
{
	struct account *a;
	jstring r = NULL;

	lock();
	if ((a = find(&k.accs, h)))
		r = jstr(env, a->pass);
	unlock();
	return r;
}

JNIEXPORT void JNICALL Java_ru_ralnerel_reborn_data_Contact_renameNative(JNIEnv *env, jobject self, jint h, jstring name)
{
	char *n = jdup(env, name);
	struct contact *c;
	struct meta *m;

	lock();
	if ((m = find(&k.metas, h)))
		set(&m->name, n);
	else if ((c = find(&k.contacts, h)))
		set(&c->name, n);
	save();
	unlock();
	free(n);
}

JNIEXPORT void JNICALL Java_ru_ralnerel_reborn_data_Contact_moveNative(JNIEnv *env, jobject self, jint h, jint group)
{
	struct meta *m;

	lock();
	if ((m = find(&k.metas, h)) && (!group || find(&k.groups, group))) {
		m->group = group;
		save();
	}
	unlock();
}

/* Hands the metacontact its peer's picture key (a file name under <root>Avatars). */
JNIEXPORT void JNICALL Java_ru_ralnerel_reborn_data_Contact_updateAvatarNative(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jint h = (*env)->CallIntMethod(env, self, (*env)->GetMethodID(env, cls, "getHandle", "()I"));
	struct meta *m;
	struct contact *c;
	char key[16] = "";

	lock();
	if ((m = find(&k.metas, h)) && (c = meta_real(m)))
		avatar_key(c, key, sizeof key);
	unlock();
	if (*key)
		(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "setAvatar", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, key));
}

JNIEXPORT void JNICALL Java_ru_ralnerel_reborn_data_Contact_requestContactInfoNative(JNIEnv *env, jobject self, jint h)
{
	request_info(h);
}

JNIEXPORT void JNICALL Java_ru_ralnerel_reborn_data_Group_renameNative(JNIEnv *env, jobject self, jint h, jstring name)
{
	char *n = jdup(env, name);
	struct group *g;

	lock();
	if ((g = find(&k.groups, h))) {
		set(&g->title, n);
		save();
	}
	unlock();
	free(n);
}
