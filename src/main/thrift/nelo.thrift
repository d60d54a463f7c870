// The collector's interface as ThriftConnector calls it; Java classes are generated at build time.
namespace java com.nhncorp.nelo2.thrift

enum EventStatus {
  OK = 0,
  DENY = 1,
  TRY_LATER = 2
}

struct ThriftNeloEvent {
  1: string projectName,
  2: string projectVersion,
  3: string host,
  4: string logSource,
  5: string logType,
  6: binary body,
  7: i64 sendTime,
  8: map<string, binary> fields
}

service ThriftNeloEventServer {
  EventStatus ackedAppend(1: ThriftNeloEvent event)
}
